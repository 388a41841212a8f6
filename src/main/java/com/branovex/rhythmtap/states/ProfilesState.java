/*
 * Builds a settings screen where the player picks, creates and deletes profiles and edits the
 * selected profile's allowed notes, time signatures, tempos and measure count. Each checkbox,
 * tempo box and measure box listener writes straight into ProfileManager's selected profile, and
 * loadProfile works the other way, copying a profile back into the widgets after any switch,
 * create or delete. Everything is drawn on one scene2d Stage that stretches a 1422 by 800 virtual
 * area to the window, so all positions below are in those virtual units. Leaving for the menu or
 * scores first runs the profile's validate and shows a message box instead when it fails;
 * deactivate disposes the stage and saves every profile as JSON.
 */
package com.branovex.rhythmtap.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.branovex.rhythmtap.FilePersistenceRoutines;
import com.branovex.rhythmtap.GradientRectangle;
import com.branovex.rhythmtap.LineActor;
import com.branovex.rhythmtap.NoteActor;
import com.branovex.rhythmtap.NoteTextureManager;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.TimeSignature;
import com.branovex.rhythmtap.profile.Profile;
import com.branovex.rhythmtap.profile.ProfileManager;

/**
 * Serves both as a game state and as the first input processor, so it can catch the BACK key
 * before the stage sees it while letting every other event fall through.
 */
public class ProfilesState implements State, InputProcessor {
    // Note configuration
    private CheckBox eighthCheckbox;
    /**
     * Each allowed note type has a checkbox paired with a NoteActor drawn just to its right; the
     * checkbox's listener writes the flag into the selected profile.
     */
    private NoteActor eighthNote;
    private CheckBox quarterCheckbox;
    private NoteActor quarterNote;
    private CheckBox quarterDotCheckbox;
    private NoteActor quarterDotNote;
    private CheckBox halfCheckbox;
    private NoteActor halfNote;
    private CheckBox halfDotCheckbox;
    private NoteActor halfDotNote;
    private CheckBox wholeCheckbox;
    private NoteActor wholeNote;

    /**
     * Grid for the note and time signature sections: column k sits at FIRST_COLUMN + k *
     * COLUMN_SPACING, and the two rows sit at y 490 (FIRST_ROW + ROW_SPACING) and y 390. For
     * example, the third note column starts at 80 + 2 * 125 = 330.
     */
    private static final int FIRST_ROW = 390;
    private static final int FIRST_COLUMN_NOTES = 80;
    private static final int FIRST_COLUMN_TIMESIGNATURE = 540;
    private static final int COLUMN_SPACING = 125;
    private static final int ROW_SPACING = 100;
    private static final int CHECKBOX_HEIGHT = 50;
    private static final int CHECKBOX_WIDTH = 50;
    private static final int NOTE_HEIGHT = 70;
    private static final int NOTE_WIDTH = 35;
    private static final int TIMESIGNATURE_HEIGHT = 60;
    private static final int TIMESIGNATURE_WIDTH = 30;
    private static final int FIRST_ROW_TEMPO = 225;

    /**
     * Owns every actor on this screen and is disposed in deactivate, so this state object cannot
     * be shown again after that.
     */
    private Stage stage;
    /**
     * Shared by all LineActors on the screen and disposed together with the stage in deactivate.
     */
    private ShapeRenderer lineRenderer;
    private StateChanger stateChanger;

    // Profile Selection
    private TextButton newProfileButton;
    private TextButton deleteProfileButton;
    private Dialog addProfileDialog;
    private Dialog deleteProfileDialog;
    /**
     * Lists the names from ProfileManager; loadProfile refills it after every switch, create or
     * delete so the list and its selection match the manager.
     */
    private SelectBox<String> profileSelect;
    /**
     * Name field inside addProfileDialog; its text is read when Create is chosen.
     */
    private TextField dialogTextInput;
    private Label messageBoxText;
    /**
     * A single message box is reused both for add-profile errors and for validation errors, so its
     * title and messageBoxText are rewritten before each show.
     */
    private Dialog messageBox;

    // Buttons
    private TextButton menuButton;
    private TextButton scoresButton;

    // Time signatures
    private CheckBox twoTwoCheckbox;
    private CheckBox sixEightCheckbox;
    private CheckBox threeFourCheckbox;
    private CheckBox fourFourCheckbox;
    private CheckBox twoFourCheckbox;
    private Image twoTwoImage;
    private Image sixEightImage;
    private Image threeFourImage;
    private Image fourFourImage;
    private Image twoFourImage;
    /**
     * Unlike the other tempo images, this image and the comma label are held only as Actor,
     * because nothing beyond positioning and stage membership is done with them.
     */
    private Actor threeFourTempoImage;
    private Actor secondCommaLabel;
    private Label firstCommaLabel;
    private Image twoFourTempoImage;
    private Image sixEightTempoImage;
    private Image fourFourTempoImage;
    private Image twoTwoTempoImage;

    // Tempo boxes
    private SelectBox<Integer> twoTwoTempoSelectBox;
    /**
     * Three tempo boxes cover five signatures: one box for 2/2, one placed after the 2/4, 3/4 and
     * 4/4 images, and one for 6/8.
     */
    private SelectBox<Integer> sixEightTempoSelectBox;
    private SelectBox<Integer> twoFourTempoSelectBox;

    // Number of measures
    private SelectBox<Integer> numMeasuresSelect;
    private Label numMeasuresLabel;

    // Background
    private GradientRectangle gradientRect;

    /**
     * Order matters here: the widget-building helpers must create the checkboxes, images and
     * select boxes before the addActor calls below and before the final loadProfile, which reads
     * and sets all of them.
     */
    public ProfilesState(StateChanger stateChanger, Skin skin) {
        super();
        this.stateChanger = stateChanger;
        this.lineRenderer = new ShapeRenderer();
        this.stage = new Stage();

        // scrw and scrh are instance fields declared further down; Java runs field initializers
        // before the constructor body, so the viewport already gets 1422 by 800 here.
        this.stage.setViewport(new StretchViewport(scrw, scrh));

        // Called first so the gradient is the first actor added, and the stage draws it behind
        // everything else.
        initBackground();

        positionNoteCheckboxes(skin);
        positionTimeSignatureCheckboxes(skin);
        positionTempoBoxes(skin);
        positionNumMeasureBoxes(skin);

        Label title = new Label("  Profiles", skin, "title-small");
        title.setColor(Color.WHITE);
        // Pins the title to the top edge: its y is the stage height minus the text height plus 20,
        // and the label spans the full width.
        title.setPosition(0, stage.getHeight() - (title.getTextBounds().height + 20));
        title.setSize(stage.getWidth(), title.getTextBounds().height + 20);

        Label notesLabel = new Label("Available Notes", skin);
        notesLabel.setColor(Color.BLACK);
        notesLabel.setPosition(50, 580);
        notesLabel.setSize(100, 50);

        LineActor notesLineActor = new LineActor(50, 579, 50, 579, this.lineRenderer);
        notesLineActor.setSize(400, 3);

        Label timeSignaturesLabel = new Label("Time Signatures", skin);
        timeSignaturesLabel.setColor(Color.BLACK);
        timeSignaturesLabel.setPosition(500, 580);
        timeSignaturesLabel.setSize(100, 50);

        LineActor timeSignatureLineActor = new LineActor(500, 579, 500, 579, this.lineRenderer);
        timeSignatureLineActor.setSize(410, 3);

        Label profilesLabel = new Label("Profile:", skin);
        profilesLabel.setColor(Color.BLACK);
        profilesLabel.setPosition(50, 660);

        profileSelect = new SelectBox<String>(skin);
        profileSelect.setPosition(250, 660);
        profileSelect.setSize(300, 65);
        // Only a player's choice switches the profile. loadProfile refills the items, which would
        // otherwise select the first name and write the loaded settings into that profile.
        profileSelect.getSelection().setProgrammaticChangeEvents(false);
        // Fires only for a player's pick, thanks to the line above; the chosen name becomes the
        // manager's selection and the screen reloads from that profile.
        profileSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().selectProfile(profileSelect.getSelected());
                loadProfile(ProfileManager.instance().getSelectedProfile());
            }
        });

        newProfileButton = new TextButton("Create Profile", skin, "green");
        newProfileButton.setPosition(590, 660);
        newProfileButton.setSize(500, 65);
        newProfileButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                addProfileDialog.show(stage);
                stage.setKeyboardFocus(dialogTextInput);
                dialogTextInput.getOnscreenKeyboard().show(true);
            }
        });

        deleteProfileButton = new TextButton("Delete", skin, "red");
        deleteProfileButton.setPosition(1100, 660);
        deleteProfileButton.setSize(200, 65);
        deleteProfileButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A ClickListener added to a button still gets clicks while the button is
                // disabled, so the disabled flag that loadProfile sets for "Default" is checked
                // here by hand.
                if (!deleteProfileButton.isDisabled()) {
                    deleteProfileDialog.show(stage);
                }
            }
        });

        Label tempoLabel = new Label("Tempos", skin);
        tempoLabel.setColor(Color.BLACK);
        tempoLabel.setPosition(50, 300);

        LineActor tempoLine = new LineActor(50, 299, 51, 299, this.lineRenderer);
        tempoLine.setSize(1000, 3);

        this.menuButton = new TextButton("Menu", skin, "green");
        this.menuButton.setWidth(200);
        this.menuButton.setHeight(100);
        this.menuButton.setPosition(5, 5);
        this.menuButton.setVisible(true);
        // The listener field is also set by a field initializer, so it is not null yet when the
        // constructor body runs.
        this.menuButton.addListener(menuButtonClickListener);

        this.scoresButton = new TextButton("Scores", skin, "green");
        this.scoresButton.setSize(200, 100);
        // Anchored to the bottom-right corner: x = 1422 - 200 - 5 = 1217 in the virtual area.
        this.scoresButton.setPosition(stage.getWidth() - this.scoresButton.getWidth() - 5, 5);
        this.scoresButton.setVisible(true);
        this.scoresButton.addListener(scoresButtonClickListener);


        // Created before the dialog because the dialog's content table adds it below, and the
        // result handler reads it.
        dialogTextInput = new TextField("", skin);
        addProfileDialog = new Dialog("Add Profile", skin) {
            @Override
            protected void result (Object object) {
                // The object is the Boolean passed to button or key below: true for Create or
                // ENTER, false for Cancel or ESCAPE.
                if ((Boolean)object) {
                    String input = dialogTextInput.getText();
                    ProfileManager profileManager = ProfileManager.instance();

                    // An empty name and a name already held by the manager are both rejected, and
                    // the error is shown in messageBox.
                    if (input.isEmpty()) {
                        messageBox.setTitle("Profile Name Empty");
                        messageBoxText.setText("Please enter profile name");
                        // Calling cancel inside result keeps the add dialog from hiding, so it
                        // stays open under the message box and the player can fix the name.
                        addProfileDialog.cancel();
                        messageBox.show(stage);
                    } else if (profileManager.profileExists(input)) {
                        messageBox.setTitle("Profile Exists");
                        messageBoxText.setText("A profile with the name " + input + " already exists");
                        addProfileDialog.cancel();
                        messageBox.show(stage);
                    } else {
                        // The new profile is made the selected one before loadProfile, so the
                        // widgets show it and later listener writes go into it.
                        profileManager.createProfile(input);
                        profileManager.selectProfile(input);
                        loadProfile(profileManager.getSelectedProfile());
                    }
                }
            }
        };
        addProfileDialog.pad(70);
        addProfileDialog.getContentTable().row();
        addProfileDialog.getContentTable().add(dialogTextInput).size(400, 80);
        // Buttons and keys map to the Boolean that result receives; ENTER confirms and ESCAPE
        // cancels.
        addProfileDialog.button("Cancel", false);
        addProfileDialog.button("Create", true);
        addProfileDialog.key(Input.Keys.ENTER, true);
        addProfileDialog.key(Input.Keys.ESCAPE, false);

        deleteProfileDialog = new Dialog("Delete Profile?", skin) {
            @Override
            protected void result (Object object) {
                if ((Boolean)object) {
                    ProfileManager profileManager = ProfileManager.instance();

                    // Deletes whichever profile is currently selected, then reloads with the
                    // profile the manager has selected after the deletion.
                    profileManager.deleteProfile(profileManager.getSelectedProfileName());
                    loadProfile(profileManager.getSelectedProfile());
                }
            }
        };
        deleteProfileDialog.pad(70);
        deleteProfileDialog.button("Yes", true);
        deleteProfileDialog.button("No", false);
        deleteProfileDialog.key(Input.Keys.ENTER, true);
        deleteProfileDialog.key(Input.Keys.ESCAPE, false);

        // Has no result override: its only button and both keys pass false, so any of them just
        // closes the box.
        messageBox = new Dialog("", skin);
        messageBoxText = new Label("", skin);
        messageBoxText.setWrap(true);
        messageBox.getContentTable().add(messageBoxText).prefWidth(800);
        messageBox.pad(70);
        messageBox.getContentTable().row();
        messageBox.button("Ok", false);
        messageBox.key(Input.Keys.ENTER, false);
        messageBox.key(Input.Keys.ESCAPE, false);

        // Stage draw order follows add order, so these go on top of the gradient and of the
        // measure widgets added earlier in the helpers.
        stage.addActor(title);
        stage.addActor(eighthNote);
        stage.addActor(quarterNote);
        stage.addActor(quarterDotNote);
        stage.addActor(halfNote);
        stage.addActor(halfDotNote);
        stage.addActor(wholeNote);
        stage.addActor(eighthCheckbox);
        stage.addActor(quarterCheckbox);
        stage.addActor(quarterDotCheckbox);
        stage.addActor(halfCheckbox);
        stage.addActor(halfDotCheckbox);
        stage.addActor(wholeCheckbox);
        stage.addActor(menuButton);
        stage.addActor(notesLabel);
        stage.addActor(profilesLabel);
        stage.addActor(profileSelect);
        stage.addActor(notesLineActor);
        stage.addActor(timeSignaturesLabel);
        stage.addActor(twoTwoCheckbox);
        stage.addActor(twoTwoImage);
        stage.addActor(twoFourCheckbox);
        stage.addActor(twoFourImage);
        stage.addActor(fourFourCheckbox);
        stage.addActor(fourFourImage);
        stage.addActor(threeFourCheckbox);
        stage.addActor(threeFourImage);
        stage.addActor(sixEightCheckbox);
        stage.addActor(sixEightImage);
        stage.addActor(timeSignatureLineActor);
        stage.addActor(tempoLabel);
        stage.addActor(tempoLine);
        stage.addActor(twoFourTempoImage);
        stage.addActor(twoFourTempoSelectBox);
        stage.addActor(twoTwoTempoImage);
        stage.addActor(twoTwoTempoSelectBox);
        stage.addActor(threeFourTempoImage);
        stage.addActor(fourFourTempoImage);
        stage.addActor(sixEightTempoImage);
        stage.addActor(sixEightTempoSelectBox);
        stage.addActor(firstCommaLabel);
        stage.addActor(secondCommaLabel);
        stage.addActor(newProfileButton);
        stage.addActor(deleteProfileButton);
        stage.addActor(scoresButton);

        // Fills the widgets from the current selection once everything exists; as the widgets
        // change, their listeners write into that same profile.
        loadProfile(ProfileManager.instance().getSelectedProfile());
    }

    /**
     * Fades from light gray to white over the whole virtual area, which hides the black that
     * render clears to.
     */
    private void initBackground() {
        gradientRect = new GradientRectangle(new Color(0.7F, 0.7F, 0.7F, 1.0F), Color.WHITE);
        gradientRect.setPosition(0, 0);
        gradientRect.setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(gradientRect);
    }

    /**
     * Builds the "# of Measures" heading, its rule and the select box at the right of the second
     * row, and adds them to the stage directly, unlike the other helpers.
     */
    private void positionNumMeasureBoxes(Skin skin) {
        numMeasuresLabel = new Label("# of Measures", skin);
        numMeasuresLabel.setColor(Color.BLACK);
        BitmapFont.TextBounds textBounds = numMeasuresLabel.getTextBounds();
        numMeasuresLabel.setSize(textBounds.width, textBounds.height);
        numMeasuresLabel.setPosition(970, 580);
        numMeasuresLabel.setSize(100, 50);
        stage.addActor(numMeasuresLabel);

        LineActor measuresLineActor = new LineActor(970, 579, 970, 579, this.lineRenderer);
        measuresLineActor.setSize(380, 3);
        stage.addActor(measuresLineActor);

        numMeasuresSelect = new SelectBox<Integer>(skin);
        numMeasuresSelect.setSize(180, 60);
        numMeasuresSelect.setPosition(1000, 500);
        // Only 3, 6 or 9 measures can be picked here.
        numMeasuresSelect.setItems(3, 6, 9);
        numMeasuresSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Integer selected = ((SelectBox<Integer>)actor).getSelected();
                // Written into whichever profile is selected at the time of the change, including
                // changes made by loadProfile.
                ProfileManager.instance().getSelectedProfile().setNumMeasures(selected);
            }
        });
        stage.addActor(numMeasuresSelect);
    }

    /**
     * Syncs every widget to the given profile; each caller passes ProfileManager's selected
     * profile, which the listeners also write into, so calls must come after selectProfile.
     */
    private void loadProfile(Profile selectedProfile) {
        // Item refill and selection happen with programmatic events off on this box, so they never
        // trigger its switch listener.
        profileSelect.setItems(ProfileManager.instance().getProfileNames());
        profileSelect.setSelected(ProfileManager.instance().getSelectedProfileName());
        // The profile named "Default" cannot be deleted; every other profile enables the Delete
        // button.
        deleteProfileButton.setDisabled(ProfileManager.instance().getSelectedProfileName().equals("Default"));

        // setChecked fires the checkbox's ChangeListener when the state changes, which writes the
        // same value back into the selected profile.
        twoTwoCheckbox.setChecked(selectedProfile.hasTwoTwo());
        sixEightCheckbox.setChecked(selectedProfile.hasSixEight());
        threeFourCheckbox.setChecked(selectedProfile.hasThreeFour());
        fourFourCheckbox.setChecked(selectedProfile.hasFourFour());
        twoFourCheckbox.setChecked(selectedProfile.hasTwoFour());

        halfDotCheckbox.setChecked(selectedProfile.hasHalfDotNote());
        wholeCheckbox.setChecked(selectedProfile.hasWholeNote());
        quarterDotCheckbox.setChecked(selectedProfile.hasQuarterDotNote());
        halfCheckbox.setChecked(selectedProfile.hasHalfNote());
        quarterCheckbox.setChecked(selectedProfile.hasQuarterNote());
        eighthCheckbox.setChecked(selectedProfile.hasEigthNote());

        // Select boxes also fire their listeners when the value changes, writing the value back
        // into the selected profile.
        twoTwoTempoSelectBox.setSelected(selectedProfile.getTwoTempo());
        twoFourTempoSelectBox.setSelected(selectedProfile.getFourTempo());
        sixEightTempoSelectBox.setSelected(selectedProfile.getEightTempo());
        numMeasuresSelect.setSelected(selectedProfile.getNumMeasures());
    }

    /**
     * Lays out the tempo row at y 225; the first and last boxes each follow a single signature
     * image, while the middle box follows three images split by commas.
     */
    private void positionTempoBoxes(Skin skin) {
        twoTwoTempoImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.TWO_TWO));
        twoTwoTempoImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        // Each image sits 35 left of its box, e.g. image at x 80 and box at 115.
        twoTwoTempoImage.setPosition(80, FIRST_ROW_TEMPO);
        twoTwoTempoImage.setColor(Color.BLACK);

        twoTwoTempoSelectBox = new SelectBox<Integer>(skin);
        twoTwoTempoSelectBox.setPosition(115, FIRST_ROW_TEMPO);
        twoTwoTempoSelectBox.setSize(180, 60);
        twoTwoTempoSelectBox.setItems(ProfileManager.getAllowedTempos());
        twoTwoTempoSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Integer selected = ((SelectBox<Integer>)actor).getSelected();
                ProfileManager.instance().getSelectedProfile().setTwoTempo(selected);
            }
        });

        // The middle group runs 2/4 image at 375, comma at 400, 3/4 image at 415, comma at 440,
        // 4/4 image at 452, then the box at 485.
        twoFourTempoImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.TWO_FOUR));
        twoFourTempoImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        twoFourTempoImage.setPosition(375, FIRST_ROW_TEMPO);
        twoFourTempoImage.setColor(Color.BLACK);

        firstCommaLabel = new Label(",", skin);
        // Dropped 10 below the row so the comma sits low beside the images.
        firstCommaLabel.setPosition(400, FIRST_ROW_TEMPO - 10);
        firstCommaLabel.setSize(5, 60);
        firstCommaLabel.setColor(Color.BLACK);

        threeFourTempoImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.THREE_FOUR));
        threeFourTempoImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        threeFourTempoImage.setPosition(415, FIRST_ROW_TEMPO);
        threeFourTempoImage.setColor(Color.BLACK);

        secondCommaLabel = new Label(",", skin);
        secondCommaLabel.setPosition(440, FIRST_ROW_TEMPO - 10);
        secondCommaLabel.setSize(5, 60);
        secondCommaLabel.setColor(Color.BLACK);

        fourFourTempoImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.FOUR_FOUR));
        fourFourTempoImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        fourFourTempoImage.setPosition(452, FIRST_ROW_TEMPO);
        fourFourTempoImage.setColor(Color.BLACK);

        twoFourTempoSelectBox = new SelectBox<Integer>(skin);
        twoFourTempoSelectBox.setPosition(485, FIRST_ROW_TEMPO);
        twoFourTempoSelectBox.setSize(180, 60);
        twoFourTempoSelectBox.setItems(ProfileManager.getAllowedTempos());
        twoFourTempoSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Integer selected = ((SelectBox<Integer>)actor).getSelected();
                // One shared value is stored through setFourTempo for all three signatures shown
                // before this box.
                ProfileManager.instance().getSelectedProfile().setFourTempo(selected);
            }
        });


        // Same image-then-box spacing as the 2/2 pair: image at 735 and box 35 to the right at
        // 770.
        sixEightTempoImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.SIX_EIGHT));
        sixEightTempoImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        sixEightTempoImage.setPosition(735, FIRST_ROW_TEMPO);
        sixEightTempoImage.setColor(Color.BLACK);

        sixEightTempoSelectBox = new SelectBox<Integer>(skin);
        sixEightTempoSelectBox.setPosition(770, FIRST_ROW_TEMPO);
        sixEightTempoSelectBox.setSize(180, 60);
        sixEightTempoSelectBox.setItems(ProfileManager.getAllowedTempos());
        sixEightTempoSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Integer selected = ((SelectBox<Integer>)actor).getSelected();
                ProfileManager.instance().getSelectedProfile().setEightTempo(selected);
            }
        });
    }

    /**
     * Lays out five signature checkboxes with their images: 2/2, 2/4 and 4/4 in the upper row, 3/4
     * and 6/8 in the lower row, each listener setting one flag on the selected profile.
     */
    private void positionTimeSignatureCheckboxes(Skin skin) {
        twoTwoCheckbox = new CheckBox("", skin);
        twoTwoCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        twoTwoCheckbox.setPosition(FIRST_COLUMN_TIMESIGNATURE, FIRST_ROW + ROW_SPACING);
        twoTwoCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasTwoTwo(((CheckBox)actor).isChecked());
            }
        });

        twoTwoImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.TWO_TWO));
        twoTwoImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        // Images sit 55 right of their checkbox, leaving a 5 gap after the 50-wide box; for the
        // first column that is x 595.
        twoTwoImage.setPosition(FIRST_COLUMN_TIMESIGNATURE + 55, FIRST_ROW + ROW_SPACING);
        twoTwoImage.setColor(Color.BLACK);

        twoFourCheckbox = new CheckBox("", skin);
        twoFourCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        twoFourCheckbox.setPosition(FIRST_COLUMN_TIMESIGNATURE + COLUMN_SPACING, FIRST_ROW + ROW_SPACING);
        twoFourCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasTwoFour(((CheckBox)actor).isChecked());
            }
        });

        twoFourImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.TWO_FOUR));
        twoFourImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        twoFourImage.setPosition(FIRST_COLUMN_TIMESIGNATURE + COLUMN_SPACING + 55, FIRST_ROW + ROW_SPACING);
        twoFourImage.setColor(Color.BLACK);

        fourFourCheckbox = new CheckBox("", skin);
        fourFourCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        fourFourCheckbox.setPosition(FIRST_COLUMN_TIMESIGNATURE + (COLUMN_SPACING * 2), FIRST_ROW + ROW_SPACING);
        fourFourCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasFourFour(((CheckBox)actor).isChecked());
            }
        });

        fourFourImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.FOUR_FOUR));
        fourFourImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        fourFourImage.setPosition(FIRST_COLUMN_TIMESIGNATURE + (COLUMN_SPACING * 2) + 55, FIRST_ROW + ROW_SPACING);
        fourFourImage.setColor(Color.BLACK);

        threeFourCheckbox = new CheckBox("", skin);
        threeFourCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        // Lower row starts again at the first column, so 3/4 lines up under 2/2 and 6/8 under 2/4.
        threeFourCheckbox.setPosition(FIRST_COLUMN_TIMESIGNATURE, FIRST_ROW);
        threeFourCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasThreeFour(((CheckBox)actor).isChecked());
            }
        });

        threeFourImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.THREE_FOUR));
        threeFourImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        threeFourImage.setPosition(FIRST_COLUMN_TIMESIGNATURE + 55, FIRST_ROW);
        threeFourImage.setColor(Color.BLACK);

        sixEightCheckbox = new CheckBox("", skin);
        sixEightCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        sixEightCheckbox.setPosition(FIRST_COLUMN_TIMESIGNATURE + COLUMN_SPACING, FIRST_ROW);
        sixEightCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasSixEight(((CheckBox)actor).isChecked());
            }
        });

        sixEightImage = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.SIX_EIGHT));
        sixEightImage.setSize(TIMESIGNATURE_WIDTH, TIMESIGNATURE_HEIGHT);
        sixEightImage.setPosition(FIRST_COLUMN_TIMESIGNATURE + COLUMN_SPACING + 55, FIRST_ROW);
        sixEightImage.setColor(Color.BLACK);
    }

    /**
     * Lays out six note checkboxes with their note pictures: eighth, quarter and half in the upper
     * row, then whole, dotted quarter and dotted half under them.
     */
    private void positionNoteCheckboxes(Skin skin) {
        eighthCheckbox = new CheckBox("", skin);
        eighthCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        eighthCheckbox.setPosition(FIRST_COLUMN_NOTES, FIRST_ROW + ROW_SPACING);
        eighthCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasEigthNote(((CheckBox)actor).isChecked());
            }
        });

        eighthNote = new NoteActor(NoteType.EIGHTH);
        eighthNote.setSize(NOTE_WIDTH, NOTE_HEIGHT);
        // Note actors sit 50 right of their checkbox, flush with its right edge; for example the
        // eighth note is at x 130, y 490.
        eighthNote.setPosition(FIRST_COLUMN_NOTES + 50, FIRST_ROW + ROW_SPACING);

        quarterCheckbox = new CheckBox("", skin);
        quarterCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        quarterCheckbox.setPosition(FIRST_COLUMN_NOTES + COLUMN_SPACING, FIRST_ROW + ROW_SPACING);
        quarterCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasQuarterNote(((CheckBox)actor).isChecked());
            }
        });

        quarterNote = new NoteActor(NoteType.QUARTER);
        quarterNote.setSize(NOTE_WIDTH, NOTE_HEIGHT);
        quarterNote.setPosition(FIRST_COLUMN_NOTES + COLUMN_SPACING + 50, FIRST_ROW + ROW_SPACING);

        halfCheckbox = new CheckBox("", skin);
        halfCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        halfCheckbox.setPosition(FIRST_COLUMN_NOTES + (COLUMN_SPACING * 2), FIRST_ROW + ROW_SPACING);
        halfCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasHalfNote(((CheckBox)actor).isChecked());
            }
        });

        halfNote = new NoteActor(NoteType.HALF);
        halfNote.setSize(NOTE_WIDTH, NOTE_HEIGHT);
        halfNote.setPosition(FIRST_COLUMN_NOTES + (COLUMN_SPACING * 2) + 50, FIRST_ROW + ROW_SPACING);

        quarterDotCheckbox = new CheckBox("", skin);
        quarterDotCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        // Dotted quarter goes in the lower row's middle column, under the quarter note, at x 205,
        // y 390.
        quarterDotCheckbox.setPosition(FIRST_COLUMN_NOTES + COLUMN_SPACING,
                FIRST_ROW);
        quarterDotCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasQuarterDotNote(((CheckBox)actor).isChecked());
            }
        });

        quarterDotNote = new NoteActor(NoteType.DOTTED_QUARTER);
        quarterDotNote.setSize(NOTE_WIDTH, NOTE_HEIGHT);
        quarterDotNote.setPosition(FIRST_COLUMN_NOTES + COLUMN_SPACING + 50,
                FIRST_ROW);

        wholeCheckbox = new CheckBox("", skin);
        wholeCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        wholeCheckbox.setPosition(FIRST_COLUMN_NOTES, FIRST_ROW);
        wholeCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasWholeNote(((CheckBox)actor).isChecked());
            }
        });

        wholeNote = new NoteActor(NoteType.WHOLE);
        wholeNote.setSize(NOTE_WIDTH, NOTE_HEIGHT);
        wholeNote.setPosition(FIRST_COLUMN_NOTES + 50, FIRST_ROW);

        halfDotCheckbox = new CheckBox("", skin);
        halfDotCheckbox.setSize(CHECKBOX_WIDTH, CHECKBOX_HEIGHT);
        halfDotCheckbox.setPosition(FIRST_COLUMN_NOTES + (COLUMN_SPACING * 2), FIRST_ROW);
        halfDotCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ProfileManager.instance().getSelectedProfile().setHasHalfDotNote(((CheckBox)actor).isChecked());
            }
        });

        halfDotNote = new NoteActor(NoteType.DOTTED_HALF);
        halfDotNote.setSize(NOTE_WIDTH, NOTE_HEIGHT);
        halfDotNote.setPosition(FIRST_COLUMN_NOTES + (COLUMN_SPACING * 2) + 50, FIRST_ROW);
    }

    @Override
    public void render() {
        // Clears to black first; the full-size gradient actor then covers it when the stage draws.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Advances actor actions such as dialog show and hide animations before drawing.
        stage.act();
        stage.draw();
    }

    @Override
    public void setActive() {
        // A new multiplexer is installed on each activation, with this state first so keyDown sees
        // BACK before the stage, then the stage for all widget input.
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(inputMultiplexer);
        // Applies the current window size at once, since a resize may have happened while another
        // state was active.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Virtual width and height that StretchViewport maps onto the window, so layout numbers stay
     * fixed whatever the screen size.
     */
    int scrw = 1422;
    int scrh = 800;

    @Override
    public void resize(int width, int height) {
        // Passing true centers the camera on the 1422 by 800 virtual area, keeping (0, 0) at the
        // bottom-left corner of the window.
        stage.getViewport().update(width, height, true);
    }

    /**
     * Builds the error text from the validation code; for NO_VALID_NOTES it appends each problem
     * signature's toString, each followed by a space.
     */
    private void showProfileErrorMessageBox(Profile.Validation validationObj) {
        messageBox.setTitle("Profile Error");

        if (validationObj.validationCode == Profile.ValidationCode.NO_NOTES) {
            messageBoxText.setText("No notes selected");
        } else if (validationObj.validationCode == Profile.ValidationCode.NO_TIME_SIGNATURES) {
            messageBoxText.setText("No time signatures selected");
        } else if (validationObj.validationCode == Profile.ValidationCode.NO_VALID_NOTES) {
            String message = "No selected notes are small enough to fit in time signatures ";
            for (TimeSignature ts : validationObj.problemTimeSignatures) {
                message += ts.toString() + " ";
            }
            messageBoxText.setText(message);
        }

        messageBox.show(stage);
    }

    /**
     * The menu is reached only when the selected profile validates as OK; otherwise the player
     * stays here and sees why.
     */
    private void goToMenu() {
        Profile.Validation validationObj = ProfileManager.instance().getSelectedProfile().validate();
        if (validationObj.validationCode == Profile.ValidationCode.OK) {
            stateChanger.ChangeToState(StateType.MENU);
        } else {
            showProfileErrorMessageBox(validationObj);
        }
    }

    @Override
    public void deactivate() {
        // Frees the stage, its dialogs and the shared line renderer; after this the state object
        // cannot be drawn again.
        stage.dispose();
        lineRenderer.dispose();
        // Widget changes only live in memory inside ProfileManager; this save on leaving is where
        // they reach storage.
        FilePersistenceRoutines.save(ProfileManager.toJSON());
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean handled = false;
        // The Android back key takes the same validated path as the Menu button, so an invalid
        // profile blocks leaving either way.
        if (keycode == Input.Keys.BACK) {
            goToMenu();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Every input method other than keyDown returns false, so those events pass on to the
        // stage in the multiplexer.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    /**
     * Made as a field so the constructor can attach it; it shares the validation check in
     * goToMenu.
     */
    private ClickListener menuButtonClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent e, float x, float y) {
            goToMenu();
        }
    };

    private ClickListener scoresButtonClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent e, float x, float y) {
            // Same validation gate as goToMenu, but it switches to the scores state when the
            // profile is OK.
            Profile.Validation validationObj = ProfileManager.instance().getSelectedProfile().validate();
            if (validationObj.validationCode == Profile.ValidationCode.OK) {
                stateChanger.ChangeToState(StateType.SCORES);
            } else {
                showProfileErrorMessageBox(validationObj);
            }
        }
    };
}
