/*
 * Builds a read-only scores screen for the currently selected profile, in a fixed 1422x800 virtual
 * space that a StretchViewport stretches to fill the window. The constructor lays out the screen
 * once: a gradient background, a Menu button, and two tables titled High Score and Recent Scores.
 * Each table has a header row of text labels plus time signature and note icons, followed by one
 * or more data rows whose cells sit at the same column X positions. render clears the screen and
 * draws the stage. setActive sends input first to this object, which handles the BACK key, and
 * then to the stage, which handles the button click. deactivate disposes the stage and the
 * ShapeRenderer shared by the header underlines.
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.branovex.rhythmtap.GradientRectangle;
import com.branovex.rhythmtap.LineActor;
import com.branovex.rhythmtap.NoteActor;
import com.branovex.rhythmtap.NoteTextureManager;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.TimeSignature;
import com.branovex.rhythmtap.profile.Profile;
import com.branovex.rhythmtap.profile.ProfileManager;
import com.branovex.rhythmtap.profile.Score;

import java.text.SimpleDateFormat;

public class ScoresState implements State, InputProcessor {

    /**
     * Y positions are in stage units with the origin at the bottom-left, so the High Score table
     * at 690 sits above the Recent Scores table at 500. Each header row is placed 45 units below
     * its title.
     */
    private static final float HIGH_SCORE_TITLE_ROW = 690;
    private static final float LAST_SCORE_TITLE_ROW = 500;
    private static final float SECOND_HEADER_ROW = LAST_SCORE_TITLE_ROW - 45;
    private static final float FIRST_HEADER_ROW = HIGH_SCORE_TITLE_ROW - 45;
    /**
     * Column X positions build on each other: Score at 100, Tempos at 350, Meas at 550, Round at
     * 645, time signatures at 760, notes at 950 and Date at 1175, all in the 1422-wide virtual
     * space.
     */
    private static final float SCORE_COLUMN = 100;
    private static final float TEMPOS_COLUMN = SCORE_COLUMN + 250;
    private static final float MEASURES_COLUMN = TEMPOS_COLUMN + 200;
    private static final float ROUND_COLUMN = MEASURES_COLUMN + 95;
    private static final float TIMESIGNATURE_COLUMN = ROUND_COLUMN + 115;
    /**
     * Gap between neighbouring cells in both the time signature and the note groups. The five time
     * signature cells land at 760, 795, 830, 865 and 900, and the six note cells land at 950
     * through 1125.
     */
    private static final float TIMESIGNATURE_SPACING = 35;
    private static final float NOTE_COLUMN = TIMESIGNATURE_COLUMN + 190;
    private static final float DATE_COLUMN = NOTE_COLUMN + 225;

    private StateChanger stateChanger;
    private Skin skin;
    private Stage stage;
    private TextButton menuButton;
    /**
     * Virtual screen size given to the StretchViewport. Every layout constant above is expressed
     * in this coordinate space.
     */
    int scrw = 1422;
    int scrh = 800;

    /**
     * Attached to the Menu button; a click switches the game to the menu state.
     */
    private ClickListener menuClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            stateChanger.ChangeToState(StateType.MENU);
        }
    };
    /**
     * One renderer shared by every header underline LineActor; it is disposed in deactivate
     * together with the stage.
     */
    private ShapeRenderer lineRenderer = new ShapeRenderer();

    public ScoresState(StateChanger stateChanger, Skin skin)
    {
        this.stateChanger = stateChanger;
        this.skin = skin;

        // The viewport must be set before any layout, because stage.getWidth and getHeight report
        // its 1422x800 world size, and the background, titles and underlines are sized from those
        // values.
        stage = new Stage();

        //Setup the viewport of the stage
        stage.setViewport(new StretchViewport(scrw, scrh));

        // The background is added first so it is drawn beneath every other actor, since the stage
        // draws actors in the order they were added.
        initBackground();
        initButtons();
        addTitleSection("Recent Scores", LAST_SCORE_TITLE_ROW);
        addTitleSection("High Score", HIGH_SCORE_TITLE_ROW);
        addTableHeader(FIRST_HEADER_ROW);
        addTableHeader(SECOND_HEADER_ROW);
        // Scores are read only here, so the rows show the profile's data as it was when this state
        // was constructed.
        Profile profile = ProfileManager.instance().getSelectedProfile();
        // The high score row sits 40 units below its header. A null score produces a row filled
        // with N/A and N placeholders.
        addScoreRow(FIRST_HEADER_ROW - 40, profile.getHighScore());
        // Starting at 1 puts the first recent score 40 units below its header (455 - 40 = 415);
        // the second lands at 455 - 80 = 375, and so on.
        float rowNum = 1;
        // An empty recent list still gets one placeholder row, so the table shows N/A rather than
        // only a header.
        if(profile.getRecentScores().size == 0){
            addScoreRow(SECOND_HEADER_ROW - 40, null);
        }
        for(Score score : profile.getRecentScores()) {
            addScoreRow(SECOND_HEADER_ROW - (rowNum * 40), score);
            rowNum ++;
        }
    }

    /**
     * Creates one row of black labels at height rowY. Every cell starts as N/A, or N for the flag
     * columns, and is replaced by real values and Y flags only when score is non-null.
     */
    private void addScoreRow(float rowY, Score score){
        float columnX;
        String rowScore = "N/A", rowRound = "N/A", rowDate  = "N/A";
        String t22 = "N", t24  = "N", t34 = "N", t44  = "N", t68  = "N";
        String nEighth = "N", nQuarter = "N", nQuarterDot = "N", nHalf = "N", nHalfDot = "N", nWhole = "N";
        String measures = "N/A", tempos = "N/A";
        if(score != null){
            rowScore = Integer.toString(score.getPoints());
            rowRound = Integer.toString(score.getRound());
            // Dates appear as month-day-year with a four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            rowDate = sdf.format(score.getDate());

            measures = Integer.toString(score.getMeasures());
            tempos = createTempoString(score);

            // Sets Y for each time signature the score used; repeated entries just set the same
            // flag again, and signatures that are not listed keep N.
            for(TimeSignature.Type sig : score.getTimeSignatureTypes()){
                switch (sig){
                    case TWO_TWO:
                        t22 = "Y";
                        break;
                    case TWO_FOUR:
                        t24 = "Y";
                        break;
                    case FOUR_FOUR:
                        t44 = "Y";
                        break;
                    case THREE_FOUR:
                        t34 = "Y";
                        break;
                    case SIX_EIGHT:
                        t68 = "Y";
                        break;
                }
            }
            // Works the same way for note types: each available note flips its column to Y.
            for(NoteType note : score.getAvailableNotes()){
                switch(note){
                    case EIGHTH:
                        nEighth = "Y";
                        break;
                    case QUARTER:
                        nQuarter = "Y";
                        break;
                    case DOTTED_QUARTER:
                        nQuarterDot = "Y";
                        break;
                    case HALF:
                        nHalf = "Y";
                        break;
                    case DOTTED_HALF:
                        nHalfDot = "Y";
                        break;
                    case WHOLE:
                        nWhole = "Y";
                        break;
                }
            }
        }
        Label actorScore = new Label(rowScore, skin, "small");
        actorScore.setColor(Color.BLACK);
        // The size of every label in this row is taken from these bounds of the score text;
        // positions come from the column constants.
        BitmapFont.TextBounds bounds = actorScore.getTextBounds();
        actorScore.setSize(bounds.width, bounds.height);
        actorScore.setPosition(SCORE_COLUMN, rowY);

        Label actorTempos = new Label(tempos, skin, "small");
        actorTempos.setColor(Color.BLACK);
        actorTempos.setSize(bounds.width, bounds.height);
        actorTempos.setPosition(TEMPOS_COLUMN, rowY);
        stage.addActor(actorTempos);

        Label actorMeasures = new Label(measures, skin, "small");
        actorMeasures.setColor(Color.BLACK);
        actorMeasures.setSize(bounds.width, bounds.height);
        actorMeasures.setPosition(MEASURES_COLUMN, rowY);
        stage.addActor(actorMeasures);

        Label actorRound = new Label(rowRound, skin, "small");
        actorRound.setColor(Color.BLACK);
        actorRound.setSize(bounds.width, bounds.height);
        actorRound.setPosition(ROUND_COLUMN, rowY);

        // Time signature flags run left to right as 2/2, 2/4, 3/4, 4/4, 6/8, which is the same
        // order as the header icons in addTableHeader.
        columnX = TIMESIGNATURE_COLUMN;
        Label actor22 = new Label(t22, skin, "small");
        actor22.setColor(Color.BLACK);
        actor22.setSize(bounds.width, bounds.height);
        actor22.setPosition(columnX, rowY);

        columnX += TIMESIGNATURE_SPACING;
        Label actor24 = new Label(t24, skin, "small");
        actor24.setColor(Color.BLACK);
        actor24.setSize(bounds.width, bounds.height);
        actor24.setPosition(columnX, rowY);

        columnX += TIMESIGNATURE_SPACING;
        Label actor34 = new Label(t34, skin, "small");
        actor34.setColor(Color.BLACK);
        actor34.setSize(bounds.width, bounds.height);
        actor34.setPosition(columnX, rowY);

        columnX += TIMESIGNATURE_SPACING;
        Label actor44 = new Label(t44, skin, "small");
        actor44.setColor(Color.BLACK);
        actor44.setSize(bounds.width, bounds.height);
        actor44.setPosition(columnX, rowY);

        columnX += TIMESIGNATURE_SPACING;
        Label actor68 = new Label(t68, skin, "small");
        actor68.setColor(Color.BLACK);
        actor68.setSize(bounds.width, bounds.height);
        actor68.setPosition(columnX, rowY);

        // Note flags run as eighth, quarter, dotted quarter, half, dotted half, whole, which also
        // matches the header icons.
        columnX = NOTE_COLUMN;
        Label actorEighth = new Label(nEighth, skin, "small");
        actorEighth.setColor(Color.BLACK);
        actorEighth.setSize(bounds.width, bounds.height);
        actorEighth.setPosition(columnX, rowY);
        stage.addActor(actorEighth);

        columnX += TIMESIGNATURE_SPACING;
        Label actorQuarter = new Label(nQuarter, skin, "small");
        actorQuarter.setColor(Color.BLACK);
        actorQuarter.setSize(bounds.width, bounds.height);
        actorQuarter.setPosition(columnX, rowY);
        stage.addActor(actorQuarter);

        columnX += TIMESIGNATURE_SPACING;
        Label actorQuarterDot = new Label(nQuarterDot, skin, "small");
        actorQuarterDot.setColor(Color.BLACK);
        actorQuarterDot.setSize(bounds.width, bounds.height);
        actorQuarterDot.setPosition(columnX, rowY);
        stage.addActor(actorQuarterDot);

        columnX += TIMESIGNATURE_SPACING;
        Label actorHalf = new Label(nHalf, skin, "small");
        actorHalf.setColor(Color.BLACK);
        actorHalf.setSize(bounds.width, bounds.height);
        actorHalf.setPosition(columnX, rowY);
        stage.addActor(actorHalf);

        columnX += TIMESIGNATURE_SPACING;
        Label actorHalfDot = new Label(nHalfDot, skin, "small");
        actorHalfDot.setColor(Color.BLACK);
        actorHalfDot.setSize(bounds.width, bounds.height);
        actorHalfDot.setPosition(columnX, rowY);
        stage.addActor(actorHalfDot);

        columnX += TIMESIGNATURE_SPACING;
        Label actorWhole = new Label(nWhole, skin, "small");
        actorWhole.setColor(Color.BLACK);
        actorWhole.setSize(bounds.width, bounds.height);
        actorWhole.setPosition(columnX, rowY);
        stage.addActor(actorWhole);

        Label actorDate = new Label(rowDate, skin, "small");
        actorDate.setColor(Color.BLACK);
        actorDate.setSize(bounds.width, bounds.height);
        actorDate.setPosition(DATE_COLUMN, rowY);

        // The remaining labels are added here. The order of addition affects only the draw order,
        // not where the labels appear.
        stage.addActor(actorScore);
        stage.addActor(actorRound);
        stage.addActor(actor22);
        stage.addActor(actor24);
        stage.addActor(actor34);
        stage.addActor(actor44);
        stage.addActor(actor68);
        stage.addActor(actorDate);

    }

    /**
     * Joins the score's tempos with colons and no leading separator, for example [90, 120] gives
     * "90:120" and [100] gives "100". A null score or an empty tempo list gives "N/A".
     */
    private String createTempoString(Score score){
        if(score == null || score.getTempos().size == 0 ){
            return "N/A";
        }
        String tempos = "";
        boolean isFirst = true;
        for(Integer tempo : score.getTempos()){
            if(!isFirst) {
                tempos += ":";
            }
            tempos += tempo;
            isFirst = false;
        }
        return tempos;
    }

    /**
     * Builds one header row. It uses text labels for the score, tempo, measures, round and date
     * columns, and icons for the time signature and note columns. The X positions are the same
     * ones addScoreRow uses, so each data cell sits under its header.
     */
    private void addTableHeader(float rowY){
        float columnX;

        Label actorScore = new Label("Score", skin, "small");
        actorScore.setColor(Color.BLACK);
        BitmapFont.TextBounds bounds = actorScore.getTextBounds();
        actorScore.setSize(bounds.width, bounds.height);
        actorScore.setPosition(SCORE_COLUMN, rowY);

        Label actorTempos = new Label("Tempos", skin, "small");
        actorTempos.setColor(Color.BLACK);
        actorTempos.setSize(bounds.width, bounds.height);
        actorTempos.setPosition(TEMPOS_COLUMN, rowY);
        stage.addActor(actorTempos);

        Label actorMeasures = new Label("Meas", skin, "small");
        actorMeasures.setColor(Color.BLACK);
        actorMeasures.setSize(bounds.width, bounds.height);
        actorMeasures.setPosition(MEASURES_COLUMN, rowY);
        stage.addActor(actorMeasures);

        Label actorRound = new Label("Round", skin, "small");
        actorRound.setColor(Color.BLACK);
        actorRound.setSize(bounds.width, bounds.height);
        actorRound.setPosition(ROUND_COLUMN, rowY);

        // Each icon is 20 units wide and 15 units taller than the header text.
        float imageWidth = 20;
        columnX = TIMESIGNATURE_COLUMN;
        // The time signature textures come from the shared texture manager and are tinted black
        // through the actor colour.
        Image actor22 = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.TWO_TWO));
        actor22.setSize(imageWidth, bounds.height + 15);
        actor22.setPosition(columnX, rowY);
        actor22.setColor(Color.BLACK);

        columnX += TIMESIGNATURE_SPACING;
        Image actor24 = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.TWO_FOUR));
        actor24.setSize(imageWidth, bounds.height + 15);
        actor24.setPosition(columnX, rowY);
        actor24.setColor(Color.BLACK);

        columnX += TIMESIGNATURE_SPACING;
        Image actor34 = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.THREE_FOUR));
        actor34.setSize(imageWidth, bounds.height + 15);
        actor34.setPosition(columnX, rowY);
        actor34.setColor(Color.BLACK);

        columnX += TIMESIGNATURE_SPACING;
        Image actor44 = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.FOUR_FOUR));
        actor44.setSize(imageWidth, bounds.height + 15);
        actor44.setPosition(columnX, rowY);
        actor44.setColor(Color.BLACK);

        columnX += TIMESIGNATURE_SPACING;
        Image actor68 = new Image(NoteTextureManager.instance().getTextureRegion(TimeSignature.Type.SIX_EIGHT));
        actor68.setSize(imageWidth, bounds.height + 15);
        actor68.setPosition(columnX, rowY);
        actor68.setColor(Color.BLACK);

        columnX = NOTE_COLUMN;
        // Note icons are drawn by NoteActor instances rather than plain images.
        NoteActor actorEighth = new NoteActor(NoteType.EIGHTH);
        actorEighth.setSize(imageWidth, bounds.height + 15);
        actorEighth.setPosition(columnX, rowY);
        stage.addActor(actorEighth);

        columnX += TIMESIGNATURE_SPACING;
        NoteActor actorQuarter = new NoteActor(NoteType.QUARTER);
        actorQuarter.setSize(imageWidth, bounds.height + 15);
        actorQuarter.setPosition(columnX, rowY);
        stage.addActor(actorQuarter);

        columnX += TIMESIGNATURE_SPACING;
        NoteActor actorQuarterDot = new NoteActor(NoteType.DOTTED_QUARTER);
        actorQuarterDot.setSize(imageWidth, bounds.height + 15);
        actorQuarterDot.setPosition(columnX, rowY);
        stage.addActor(actorQuarterDot);

        columnX += TIMESIGNATURE_SPACING;
        NoteActor actorHalf = new NoteActor(NoteType.HALF);
        actorHalf.setSize(imageWidth, bounds.height + 15);
        actorHalf.setPosition(columnX, rowY);
        stage.addActor(actorHalf);

        columnX += TIMESIGNATURE_SPACING;
        NoteActor actorHalfDot = new NoteActor(NoteType.DOTTED_HALF);
        actorHalfDot.setSize(imageWidth, bounds.height + 15);
        actorHalfDot.setPosition(columnX, rowY);
        stage.addActor(actorHalfDot);

        columnX += TIMESIGNATURE_SPACING;
        NoteActor actorWhole = new NoteActor(NoteType.WHOLE);
        actorWhole.setSize(imageWidth, bounds.height + 15);
        actorWhole.setPosition(columnX, rowY);
        stage.addActor(actorWhole);

        Label dateLabel = new Label("Date", skin, "small");
        dateLabel.setColor(Color.BLACK);
        dateLabel.setSize(bounds.width, bounds.height);
        dateLabel.setPosition(DATE_COLUMN, rowY);

        // The underline sits 5 units below the header row and starts at x = 100. It is then sized
        // to the stage width minus 200 (1222 units), leaving a 100-unit margin on each side.
        LineActor underLine = new LineActor(100, rowY - 5, 101, rowY - 5, lineRenderer);
        underLine.setSize(stage.getWidth()-200, 2);

        stage.addActor(actorScore);
        stage.addActor(actorRound);
        stage.addActor(dateLabel);
        stage.addActor(underLine);

        stage.addActor(actor22);
        stage.addActor(actor24);
        stage.addActor(actor34);
        stage.addActor(actor44);
        stage.addActor(actor68);
    }

    /**
     * Adds a white title label at x = 100 that spans the stage width minus 200 margins; its height
     * is the text height plus 20.
     */
    private void addTitleSection(String title, float rowY){
        Label actor = new Label(title, skin, "title-small");
        actor.setColor(Color.WHITE);
        actor.setPosition(100, rowY);
        actor.setSize(stage.getWidth()-200, actor.getTextBounds().height + 20);
        stage.addActor(actor);
    }

    /**
     * Places the Menu button at the bottom-left corner with a 5-unit inset, at a size of 200x100.
     */
    private void initButtons(){
        menuButton = new TextButton("Menu", skin, "green");
        menuButton.setSize(200, 100);
        menuButton.setPosition(5, 5);
        menuButton.addListener(menuClickListener);
        stage.addActor(menuButton);
    }
    private void initBackground(){
        // Builds a gradient between light grey and white that covers the whole stage.
        Color gradientColor = new Color(0.7f, 0.7f, 0.7f, 1.0f);
        GradientRectangle gradRect = new GradientRectangle(gradientColor, Color.WHITE);
        gradRect.setSize(stage.getWidth(), stage.getHeight());
        gradRect.setPosition(0, 0);
        stage.addActor(gradRect);
    }

    @Override
    public void render() {
        // Clears to black every frame before the stage is drawn.
        Gdx.gl.glClearColor( 0, 0, 0, 1 );
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
        // Lets actors update before they are drawn.
        stage.act();
        stage.draw();
    }

    @Override
    public void setActive() {
        // Each activation creates a new multiplexer and replaces the current input processor. This
        // object is listed before the stage, so keyDown sees BACK first.
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(inputMultiplexer);
        // Resizes immediately so the viewport matches the current window size as soon as this
        // state becomes active.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera, so the 1422x800 world maps onto the whole window.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void deactivate() {
        // Disposes the shared line renderer and the stage. After this, the stage must not be drawn
        // or activated again.
        lineRenderer.dispose();
        stage.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // The BACK key returns to the menu, and returning true consumes the event.
        if (keycode == Input.Keys.BACK) {
            stateChanger.ChangeToState(StateType.MENU);
            return true;
        }
        return false;
    }

    /**
     * The remaining handlers all return false, so every event except BACK reaches the stage and
     * the Menu button still receives touches.
     */
    @Override
    public boolean keyUp(int keycode) {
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
}
