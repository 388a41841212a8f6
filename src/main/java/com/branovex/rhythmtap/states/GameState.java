/*
 * Runs one rhythm-tapping game screen: a libGDX stage shows a staff of generated notes, a
 * background executor plays a click countdown and then the beats of each measure, and taps are
 * timed against a stopwatch that the beat task starts and stops. The beat task runs off the render
 * thread, so it reaches actors only through Gdx.app.postRunnable and hands over to endRound there.
 * endRound shifts the taps by the measured lead-in, grades them with calculateScore, updates lives
 * and score, and starts a chain of stage actions that reveals the result and finally re-enables
 * the Menu and Next buttons. resetRound then picks a new time signature and tempo and deals fresh
 * notes for the next round.
 */
package com.branovex.rhythmtap.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.branovex.rhythmtap.FilePersistenceRoutines;
import com.branovex.rhythmtap.GradientRectangle;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.Staves;
import com.branovex.rhythmtap.StopWatch;
import com.branovex.rhythmtap.TimeSignature;
import com.branovex.rhythmtap.TimedNote;
import com.branovex.rhythmtap.actions.BlinkAction;
import com.branovex.rhythmtap.actions.CountingAction;
import com.branovex.rhythmtap.actions.ScaleAndMoveToAction;
import com.branovex.rhythmtap.actions.SetColorAction;
import com.branovex.rhythmtap.android.BuildConfig;
import com.branovex.rhythmtap.profile.Profile;
import com.branovex.rhythmtap.profile.ProfileManager;
import com.branovex.rhythmtap.profile.Score;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A single game state that wraps a game cycle
 * Contains an exercise staff and log of touch timing
 *
 */
public class GameState implements State, InputProcessor {
	
	/**
	 * Percentage below which a round costs a life, compared against the 0 to 100 value built in
	 * endRound.
	 */
	private static final float LIFE_THRESHOLD = 60;

	private static final float SECONDS_PER_MINUTE = 60f;
	/**
	 * Widest gap between a note's time and a shifted tap for that tap to count as hitting the
	 * note, in the stopwatch's time units.
	 */
	private static final float NOTE_THRESHOLD = 180f;
	/**
	 * Added to the measured lead-in in endRound, so shifted taps are moved this much earlier on
	 * top of the countdown time.
	 */
	private static final int SOUND_DELAY = 100;

	/**
	 * Replaced by the profile's tempo for the chosen time signature in each resetRound; it sets
	 * the tick period in startRound and the note times in endRound.
	 */
	private int beatsPerMinute = 120;
	
	/**
	 * Stopwatch reading when the countdown ends, written on the beat thread and read by endRound
	 * on the render thread after the task has posted it.
	 */
	private long stopWatchCompensation = 0;
	
	/**
	 * Virtual stage size for the StretchViewport; the layout positions below are taken from the
	 * stage's width and height.
	 */
	int scrw = 1422;
	int scrh = 800;
    
    private Image life1;
	private Image life2;
	private Image life3;
	private Image lifeLostImage;
	private Label livesLabel;
	private Label scoreLabel;
	private Label scoreNumber;
    private Staves staves;
    
    /**
     * Handle of the repeating beat task, kept so endRound can cancel it.
     */
    private ScheduledFuture<?> timerHandle;

    private Skin skin;
	
	private int lives = 3;
	/**
	 * Starts at 0 and becomes 1 in the constructor's resetRound.
	 */
	private int round = 0;
	private int score = 0;

	private TimeSignature timeSignature;
	private Random random;
	private Profile profile;
	private StateChanger stateChanger;

	private Stage stage;
	private ShapeRenderer lineRenderer;
	private ScheduledExecutorService exec;

	private Dialog menuConfirmBox;
	
	private Label scoreText;
	private TextButton startButton;
	private TextButton tapButton;
	private TextButton nextButton;
	private TextButton menuButton;
	private Label pointsLabel;
	
	/**
	 * Shared by the beat thread, which starts and stops it, and the tap listener on the render
	 * thread, which reads it.
	 */
	private StopWatch stopWatch;
    /**
     * Raw tap times read from the stopwatch, appended by the tap listener and cleared in
     * startRound.
     */
    private LinkedList<Long> guesses;
    
    private Sound clickSound;
    private Sound dingSound;
    private Sound drumRollSound;
    
    private Label roundLabel;
	
	/**
	 * Disabling the Menu button also marks a round as running: keyDown, the Menu listener and
	 * touchDown all test it until the end-of-round animation enables it again.
	 */
	private ClickListener startButtonClickListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			menuButton.setDisabled(true);
			startRound();
		}
	};
	
	/**
	 * Listener to the tap countdown button on the main screen
	 */
	private ClickListener tapButtonClickListener = new ClickListener() {
	    // Taps are recorded only while the stopwatch reports it is going, which the beat task
	    // switches on at the last countdown click and off on the final tick; other touches return
	    // false so the listener does not claim them.
	    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	    	boolean handled = false;
	    	
	    	if ( stopWatch.isGoing() ) {
	    		long touchDownTime = stopWatch.getElapsedTime();
	    		guesses.add( touchDownTime );
	    		System.out.println( touchDownTime );
	               handled = true;
	           }
	           return handled;
	       }
	};
	
	private ClickListener menuButtonClickListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			if ( !menuButton.isDisabled() ) {
				goToMenu();
			}
		}
	};
	
	/**
	 * Replaced by scoresButtonClickListener once the last life is gone.
	 */
	private ClickListener nextButtonClickListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			resetRound();
		}
	};
	
	private ClickListener scoresButtonClickListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			stateChanger.ChangeToState(StateType.SCORES);
		}
	};
	
	/**
	 * Task that plays the countdown and the beats of each measure
	 *
	 */
    private class CountdownTask implements Runnable {
    	
    	private boolean countDownFinished = false;
      private Integer countdown = 0;
      private Integer countdownDelay = 0;
      private Integer countdownAmount = 0;
      private int iterationsAfterCountdown = 0;
      /**
       * Beat within the measure, 1 to countdownAmount; it is already 2 once the opening ding has
       * played.
       */
      private int currentIteration = 1;
      private int currentMeasure = 0;
      private static final float DING_VOLUME = 0.3f;
      

      /**
       * Each call is one beat. The countdown phase plays countdownDelay unlabelled clicks, then
       * countdown clicks labelled n down to 1, starting the stopwatch on the 1; the next call
       * rings the ding that opens measure 0. After that each call decrements
       * iterationsAfterCountdown, dinging when currentIteration wraps to 1 at a new measure and
       * clicking otherwise. Example with 4/4 and two measures: 9 iterations give seven more beats
       * after the ding, eight in all, and the call that brings the count to 1 stops timing and
       * ends the round. Later calls fall through both branches until the timer is cancelled.
       */
      public void run() {
      	
      	if ( !countDownFinished ) {
      		if ( countdownDelay > 0 ) {
      			countdownDelay--;
      			
      			clickSound.play();
      			Gdx.app.debug( "sound", "sound");
      		}
      		else if ( countdown > 0 ) {
      			clickSound.play();
        		
        		if ( countdown == 1 ) {
        			 // measure once we've reached the last note
          		   stopWatch.start();
        		}
        		
              final String countdownText = countdown.toString();
              Gdx.app.postRunnable( new Runnable() {
              	public void run() {
              		tapButton.setText(countdownText);
              	}
              });
              countdown--;
              
              Gdx.app.debug( "sound", "sound");
        		
      		}
      		else {
      			countDownFinished = true;
      			
      			// The stopwatch started at the last countdown click, so this is about one beat
      			// period and marks where measure 0 begins.
      			stopWatchCompensation = stopWatch.getElapsedTime();
      			
      			dingSound.play( DING_VOLUME );

      			// show 'Tap Here' and highlight the 'ding!' on the render thread, which draws them
      			Gdx.app.postRunnable( new Runnable() {
      				public void run() {
      					tapButton.setText("Tap Here");
      					staves.highlightMeasure(0);
      				}
      			});
      			currentIteration++;
      		}
      	}
      	else {
      		// The opening ding is not counted here, so the first decrement already happens on beat
      		// 2 of measure 0.
      		iterationsAfterCountdown--;
      		
      		if ( iterationsAfterCountdown > 1 ) {
      			if ( currentIteration == 1 ) {
      				currentMeasure++;
      				// end of current measure, highlighted on the render thread
      				final int measure = currentMeasure;
                  Gdx.app.postRunnable( new Runnable() {
                  	public void run() {
                  		staves.highlightMeasure(measure);
                  	}
                  });
                  dingSound.play( DING_VOLUME );
                  Gdx.app.debug( "sound", "ding");
      			}
      			else {
      				clickSound.play();
            		Gdx.app.debug( "sound", "sound");
      			}
      			
      			currentIteration++;
      			// Wrapping after the last beat of a measure makes the next call ring the ding for
      			// the following measure.
      			if ( currentIteration > this.countdownAmount ) {
      				currentIteration = 1;
      			}
      		}
          else if ( iterationsAfterCountdown == 1 ) {
        	
          	// measure once we've reached the last note
          	stopWatch.stop();
          	
          	// This task runs on the executor thread, and the highlight and endRound change actors
          	// and start actions, so they are posted to the render thread.
          	Gdx.app.postRunnable( new Runnable() {
              	public void run() {
              		staves.highlightMeasure(-1);
              		endRound();			// make the call to end round in the GLThread
              	}
              });
          }
      	}
          
      }
      
      /**
       * All three counters take the beats per measure, so the lead-in is one measure of unlabelled
       * clicks, then one labelled count-down measure, and later measures wrap at the same length.
       * Call before the task is scheduled.
       */
      public void setCountDown(int countdown) {
        this.countdown = countdown;
        countdownDelay = countdown;
        countdownAmount = countdown;
        countDownFinished = false;
      }
      
      /**
       * The count reaches 1 on the tick after the last beat, which is the tick that stops timing.
       */
      public void setIterationsAfterCountdown(int iterations) {
      	iterationsAfterCountdown = iterations;
      }
    }

    /**
     * Builds the stage in draw order, background first so it sits behind everything, then lives,
     * score and staff; resetRound runs last because it needs the staff, labels and buttons created
     * above. The profile is captured once here and used by resetRound, while initStaff, startRound
     * and saveScore ask ProfileManager for the selected profile again.
     */
    public GameState(StateChanger changer, Skin skin) {
    	this.skin = skin;
    	stateChanger = changer;
		profile = ProfileManager.instance().getSelectedProfile();
		random = new Random();
    	gameStarted = false;
		
		timeSignature = new TimeSignature(TimeSignature.Type.FOUR_FOUR);
		
		stage = new Stage();
		stage.setViewport(new StretchViewport( scrw, scrh ));
		
		lineRenderer = new ShapeRenderer();
		// A single thread, so beat ticks never run at the same time.
		exec = Executors.newSingleThreadScheduledExecutor();

		initBackground();
       initLives(skin);
       initScore(skin);
       initStaff();

       menuConfirmBox = new Dialog("Leave game and go to menu?", skin) {
			@Override
			protected void result(Object object) {
				// Yes saves the score, unless endRound saved it on the last life, then resetRound
				// advances the round counter and deals new notes before leaving.
				if ( (Boolean)object == true ) {
					if ( lives > 0 ) {
						saveScore();
					}
					resetRound();
					stateChanger.ChangeToState(StateType.MENU);
				}
			}
       };
       Label messageBoxText = new Label( "Your score will be recorded", skin );
       messageBoxText.setWrap(true);
       menuConfirmBox.getContentTable().add( messageBoxText ).prefWidth( 800 );
       menuConfirmBox.pad(100);
       menuConfirmBox.getContentTable().row();
       menuConfirmBox.button("Yes", true );
       menuConfirmBox.button("No", false );
       // Enter answers Yes and Escape answers No.
       menuConfirmBox.key(Keys.ENTER, true);
       menuConfirmBox.key(Keys.ESCAPE, false);
		
		scoreText = new Label("", skin);
		scoreText.setAlignment(Align.center);
		
		startButton = new TextButton("Start", skin, "green");
		tapButton = new TextButton("", skin, "blue");
		nextButton = new TextButton("Next", skin, "green");
		menuButton = new TextButton("Menu", skin, "green");
		pointsLabel = new Label("+Points", skin );
		pointsLabel.setVisible(false);

		stopWatch = new StopWatch();
		guesses = new LinkedList<Long>();
		
		// Sounds are loaded once here and released in deactivate.
		clickSound = Gdx.audio.newSound( Gdx.files.internal("click.mp3") );
		dingSound = Gdx.audio.newSound( Gdx.files.internal("ding.mp3") );
		drumRollSound = Gdx.audio.newSound( Gdx.files.internal("drumroll.mp3") );
		
		roundLabel = new Label("Round", skin);
		roundLabel.setColor( Color.BLACK ); 
		
		startButton.setWidth(2*100);
	   startButton.setHeight(1*100);
	   startButton.setPosition(stage.getWidth()/2-100, stage.getHeight()-675);
	   startButton.addListener( startButtonClickListener );
	   
	   // The tap button is 700 by 150, centred, with its bottom at y = 100 of the 800-high stage,
	   // below the staff at y = 300.
	   tapButton.setSize(7*100, 1*150);
       tapButton.setPosition(stage.getWidth()/2-350, stage.getHeight()-700);
       tapButton.addListener( tapButtonClickListener );
       
       scoreText.setWidth(2*100);
       scoreText.setHeight(100);
       scoreText.setPosition( stage.getWidth()/2-100, stage.getHeight()-625 );
       
       menuButton.setWidth(2*100);
       menuButton.setHeight(100);
       menuButton.setPosition(5, 5);
       menuButton.setVisible(true);
       menuButton.addListener( menuButtonClickListener );

       nextButton.setWidth(2*100);
       nextButton.setHeight(100);
       nextButton.setPosition( stage.getWidth()-205, 5 );
       nextButton.addListener( nextButtonClickListener );

		stage.addActor(startButton);
		stage.addActor(tapButton);
		stage.addActor(scoreText);
		stage.addActor(nextButton);
		stage.addActor(menuButton);
		stage.addActor(pointsLabel);
		stage.addActor(roundLabel);
       
       resetRound();
    }

    private void initScore(Skin skin) {
    	scoreLabel = new Label("Score:", skin);
    	scoreLabel.setColor( Color.BLACK );
    	 
    	scoreNumber = new Label("0", skin);
    	scoreNumber.setColor( Color.BLACK );
    	
    	stage.addActor(scoreLabel);
    	stage.addActor(scoreNumber);
    		
    	updateScore();
    }

	/**
	 * Right-aligns the number 5 units from the stage's right edge and puts the 'Score:' label 5
	 * units to its left, both placed 5 below the top using the label's height. It also runs at the
	 * end of the points animation, so the shown score lags the score field until then.
	 */
	private void updateScore() {
		scoreNumber.setText( Integer.toString( score ) );
    	 
    	 BitmapFont.TextBounds bounds = scoreNumber.getTextBounds();
    	 BitmapFont.TextBounds labelBounds = scoreLabel.getTextBounds();
    	 
    	 float h = stage.getWidth()-bounds.width-5;
    	 float v = stage.getHeight()-labelBounds.height-5;
    	 scoreNumber.setPosition( h, v );
    	 scoreNumber.setSize( bounds.width, bounds.height );
    	 scoreLabel.setPosition( h-5-labelBounds.width, v );
    	 scoreLabel.setSize( labelBounds.width, labelBounds.height );
	}

	/**
	 * The measure count comes from the selected profile at construction; the staff spans the stage
	 * width less 75 on each side.
	 */
	private void initStaff() {
		staves = new Staves( ProfileManager.instance().getSelectedProfile().getNumMeasures(), lineRenderer );
    	staves.setSize( stage.getWidth() - 150, 400);
    	staves.setPosition( 75, 300 );
    	stage.addActor( staves );
	}

	private void initBackground() {
		Color darkColor = new Color( 0.7f, 0.7f, 0.7f, 1 );
       GradientRectangle gradRect = new GradientRectangle( darkColor, Color.WHITE );
       gradRect.setPosition( 0,  0 );
		gradRect.setSize( stage.getWidth(), stage.getHeight() );
		stage.addActor( gradRect );
	}

	/**
	 * Puts 'Lives:' at the top-left and three treble icons to its right, each 0.75 times the text
	 * height wide; the crossed image starts hidden and is reused by the lose-life animation.
	 */
	private void initLives(Skin skin) {
		livesLabel = new Label("Lives:", skin);
    	livesLabel.setColor( Color.BLACK );
    	
    	BitmapFont.TextBounds bounds = livesLabel.getTextBounds();
    	livesLabel.setSize( bounds.width, bounds.height );
    	float y = stage.getHeight()-bounds.height-5;
    	livesLabel.setPosition( 0, y );
    	
    	life1 = new Image( skin, "treble" );
    	life2 = new Image( skin, "treble" );
    	life3 = new Image( skin, "treble" );
    	float w = bounds.height * 0.75f;
    	life1.setSize( w, bounds.height );
    	life2.setSize( w, bounds.height );
    	life3.setSize( w, bounds.height );
		life1.setPosition( bounds.width+5, y );
		life2.setPosition( bounds.width+w+5, y );
		life3.setPosition( bounds.width+w+w+5, y );
		
		lifeLostImage = new Image( skin, "treble_crossed" );
		lifeLostImage.setVisible(false);
		
		stage.addActor( life1 );
		stage.addActor( life2 );
		stage.addActor( life3 );
		stage.addActor( livesLabel );
		stage.addActor( lifeLostImage );
	} 
    
    /**
     * Advances every stage action, including the end-of-round sequences, by the frame time before
     * drawing; runnables posted by the beat task also run on this thread.
     */
    @Override
    public void render() {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    } 

    
    private boolean gameStarted;

    
    /**
     * Clears the previous round's stopwatch and taps before scheduling a fresh beat task, so stale
     * timing cannot leak into the new grade.
     */
    private void startRound() {
    	gameStarted = true;
	   	startButton.setVisible(false);
	   	tapButton.setVisible(true);
	   	// One beat lasts 60 / bpm seconds: 120 bpm gives 500 ms, 90 bpm gives 666.7, rounded to
	   	// 667. With no initial delay the first countdown click sounds at once.
	   	long period = Math.round( SECONDS_PER_MINUTE / beatsPerMinute * 1000 );
	    
	    stopWatch.clear();
	    guesses.clear();
	    
	    CountdownTask beatsTask = new CountdownTask();
	    beatsTask.setCountDown(timeSignature.getTop());
	    // one extra iteration ends the round
	    beatsTask.setIterationsAfterCountdown( timeSignature.getTop() * ProfileManager.instance().getSelectedProfile().getNumMeasures() + 1 );
	    timerHandle = exec.scheduleAtFixedRate( beatsTask, 0, period, TimeUnit.MILLISECONDS );
    }
    
    
	/**
	 * Recentres the round label at the top after each text change, since its width depends on the
	 * number.
	 */
	private void updateRound() {
	    roundLabel.setText(String.format("Round: %d", round));
	    BitmapFont.TextBounds bounds = roundLabel.getTextBounds();
	    roundLabel.setPosition( stage.getWidth()/2-bounds.width/2, stage.getHeight()-bounds.height-5 );
	    roundLabel.setSize( bounds.width, bounds.height );
	}
    
    
    /**
     * Runs on the render thread, posted by the beat task after its final tick. cancel(false) stops
     * further ticks without interrupting one in progress.
     */
    private void endRound() {
    	
       tapButton.setVisible(false);
       scoreText.setText("FINISH!");
       scoreText.setVisible( true );
       scoreText.setColor( Color.BLACK );
       timerHandle.cancel( false );
       
    	LinkedList<TimedNote> timedNotes = staves.getTimedNotes( beatsPerMinute );
    	// The local shifted copy shadows the field, which keeps the raw taps.
    	LinkedList<Long> guesses;
    	
    	// the time offset between the timer and the actual notes
    	long offset = stopWatchCompensation + SOUND_DELAY;
    	
    	// correct for the offset in the recorded guesses
    	guesses = Staves.shiftList( this.guesses, -offset );
    	System.out.println( "Compensation:" + Long.toString(offset));
    	if ( BuildConfig.DEBUG ) {
    		staves.setStaffDebugInfo( guesses, beatsPerMinute );
    	}
    	
    	float percentage = calculateScore( timedNotes, guesses, beatsPerMinute ) * 100;
    	
    	// Example: 0.875 from calculateScore becomes 87.5, above 60, so no life is lost and 875
    	// points are added; at 50 a life goes but 500 points are still added.
    	if ( percentage < LIFE_THRESHOLD ) {
    		lives--;
    	}
    	
    	int points = Math.round( 1000 * (percentage/100) );
    	
    	score += points;
    	// On the last life the score is saved here; the menu dialog skips saving when lives is 0,
    	// so it is not stored twice.
    	if ( lives == 0 ) {
    		saveScore();
    	}
    	
    	runEndRoundSequence( percentage );
    }

	/**
	 * Builds a Score from the running total, the current round and the selected profile's
	 * measures, time signatures, tempos and notes, and adds it to that profile; writing profiles
	 * to file happens in deactivate.
	 */
	private void saveScore() {
		Profile profile = ProfileManager.instance().getSelectedProfile();
    	Score s = new Score(
    		score,
    		round,
    		profile.getNumMeasures(),
    		profile.getAvailableTimeSignatureTypes(),
    		profile.getTempos(),
    		profile.getAvailableNotes()
    	);
    	profile.addScore(s);
	}
	
	/**
	 * Chains up to three sequences on different actors: the count-up on scoreText starts the
	 * points sequence on pointsLabel, which, when a life was lost, starts the lose-life sequence
	 * on lifeLostImage. showNextButton is appended to whichever sequence runs last, so Next
	 * appears and Menu is re-enabled only after every animation has finished.
	 */
	private void runEndRoundSequence( float percentage ) {
		// The crossed image is drawn at four times the icon size; the lose-life sequence scales it
		// by 0.25 so it shrinks to exactly one icon where it lands.
		lifeLostImage.setScale(1);
		lifeLostImage.setSize( life1.getWidth() * 4, life1.getHeight() * 4 );
		lifeLostImage.setPosition( stage.getWidth()/2-lifeLostImage.getWidth()/2, 200 );
		
		// On the last life the Next button becomes a Scores button; clearListeners removes the
		// next-round listener first.
		if ( lives == 0 ) {
			nextButton.setText("Scores");
			nextButton.clearListeners();
			nextButton.addListener( scoresButtonClickListener );
		}
	   
		// Same formula as endRound, so the label matches the points added.
		int points = Math.round( 1000 * (percentage/100) );
		pointsLabel.setText( "+" + Integer.toString( points ) );
		
		BitmapFont.TextBounds pointsBounds = pointsLabel.getTextBounds();
		pointsLabel.setSize( pointsBounds.width, pointsBounds.height );
		pointsLabel.setPosition( stage.getWidth()/2-pointsBounds.width/2, scoreText.getY()-5-pointsBounds.height );
   	pointsLabel.setColor(Color.BLACK);
   	
   	SequenceAction seq = null;
   	
   	if ( percentage < LIFE_THRESHOLD ) {
   		seq = getLoseLifeSequence();
   	}
		
		SequenceAction pointsSequence = getPointsSequence( points, seq );
   	SequenceAction countUpSequence = getCountUpPercentSequence( percentage, pointsSequence );
   	
   	Action showNextButton = new Action() {
			public boolean act(float delta) {
				nextButton.setVisible(true);
				menuButton.setDisabled(false);
				return true;
			}
		};
		
		if ( seq != null ) {
			seq.addAction(showNextButton);
		}
		else {
			pointsSequence.addAction(showNextButton);
		}
   	
		// The drum roll covers the 2 s delay and 2.5 s count and is stopped by the count-up
		// sequence.
		drumRollSound.play();
   	scoreText.setColor(Color.BLACK);
   	scoreText.addAction( countUpSequence );
	}

	/**
	 * Waits 2 s, counts the shown percentage up over 2.5 s, colours the text green, or red below
	 * the life threshold, stops the drum roll, then starts pointsSequence on pointsLabel.
	 */
	private SequenceAction getCountUpPercentSequence(float percentage, final SequenceAction pointsSequence) {
		CountingAction countAction = new CountingAction("Score: %.1f%%", percentage);
		countAction.setDuration(2.5f);
		
		Action startPointsSequence = new Action() {
			public boolean act(float delta) {
				pointsLabel.addAction( pointsSequence );
				return true;
			}
		};
		
		Color resultsColor = Color.GREEN;
		if ( percentage < LIFE_THRESHOLD ) {
			resultsColor = Color.RED;
		}
		final Action stopDrumRollAction = new Action() {
			public boolean act(float delta) {
				drumRollSound.stop();
				return true;
			}
		};
		
		SequenceAction countUpSequence = Actions.sequence( 
			new DelayAction( 2f ), 
			countAction, 
			new SetColorAction(resultsColor), 
			stopDrumRollAction, 
			startPointsSequence 
		);
		
		return countUpSequence;
	}

	/**
	 * Shows '+points', runs a BlinkAction with green, moves it over 1 s to the top-right corner,
	 * hides it and refreshes the score display, which is when the added points first show. When
	 * seq is not null, a final step starts it on lifeLostImage.
	 */
	private SequenceAction getPointsSequence(int points, final SequenceAction seq ) {
		VisibleAction pointsVisibleAction = new VisibleAction();
		pointsVisibleAction.setVisible(true);
		
		VisibleAction pointsInvisibleAction = new VisibleAction();
		pointsInvisibleAction.setVisible(false);
		
		BlinkAction pointsBlinkAction = new BlinkAction( pointsLabel.getColor(), Color.GREEN, 0.3f, 3 );
		MoveToAction pointsMoveToAction = new MoveToAction();
		BitmapFont.TextBounds pointsBounds = pointsLabel.getTextBounds();
		pointsMoveToAction.setPosition(stage.getWidth()-pointsBounds.width, stage.getHeight()-pointsBounds.height);
		pointsMoveToAction.setDuration(1);
		
		Action addPointsAction = new Action() {
			public boolean act(float delta) {
				updateScore();
				return true;
			}
		};
		
		SequenceAction pointsSequence = Actions.sequence( 
			pointsVisibleAction,
				pointsBlinkAction,
				pointsMoveToAction,
				pointsInvisibleAction,
				addPointsAction
		);
		
		if ( seq != null ) {
			Action startLifeSequence = new Action() {
				public boolean act(float delta) {
					lifeLostImage.addAction(seq);
					return true;
				}
			};
			
			pointsSequence.addAction(startLifeSequence);
		}
		
		return pointsSequence;
	}

	/**
	 * Called after endRound has already decremented lives, so 2 left crosses out the third icon, 1
	 * the second and 0 the first, right to left. The enlarged crossed image appears, waits 1 s,
	 * shrinks and moves onto that icon over 1 s, then hides while the icon's drawable is swapped
	 * for the crossed one.
	 */
	private SequenceAction getLoseLifeSequence() {
		VisibleAction lifeVisibleAction = new VisibleAction();
		lifeVisibleAction.setVisible(true);
		
		VisibleAction lifeInvisibleAction = new VisibleAction();
		lifeInvisibleAction.setVisible(false);
		
		ScaleAndMoveToAction scaleMoveAction = new ScaleAndMoveToAction();
		scaleMoveAction.setScale(0.25f);
		
		Image lifeToChange = null;
		
		if ( lives == 2 ) {
			lifeToChange = life3;
		}
		else if ( lives == 1 ) {
			lifeToChange = life2;
		}
		else {
			lifeToChange = life1;
		}
		
		final Image finalLifeToChange = lifeToChange;
			
		Action changeLifeImageAction = new Action() {
			public boolean act(float delta) {
				// skin is the field captured in the constructor.
				finalLifeToChange.setDrawable( skin, "treble_crossed" );
				return true;
			}
		};
		
		scaleMoveAction.setPosition( lifeToChange.getX(), lifeToChange.getY() );
		scaleMoveAction.setDuration( 1 );
		
		SequenceAction lifeSequence = Actions.sequence(
			lifeVisibleAction,
			new DelayAction(1),
			scaleMoveAction,
			lifeInvisibleAction,
			changeLifeImageAction
		);
		return lifeSequence;
	}

    
    /**
     * Grades in three passes and returns a fraction from 0 to 1, colouring each timed note as a
     * side effect. The copy lets matched taps be removed without changing the caller's list.
     */
    private static float calculateScore( LinkedList<TimedNote> timedNotes, LinkedList<Long> rawGuesses, int beatsPerMinute ) {
		
        // for mapping guessed notes to measure time notes
        LinkedList<Long> guesses = new LinkedList<Long>(rawGuesses); 
        
        System.out.println( "Threshold:" + Float.toString( NOTE_THRESHOLD ));
        
        // find notes in staff that are within threshold of the guessed notes
        for ( TimedNote timedNote : timedNotes ) {	
        	int guessIndex = -1;
		    for ( int i = 0; i < guesses.size(); i++ ) {
		    	if ( Math.abs( timedNote.getTime() - guesses.get(i) ) <= NOTE_THRESHOLD ) {
		    		timedNote.setColor( Color.GREEN );
		    		guessIndex = i;
		    		break;
		    	}
		    }
		    if ( guessIndex != -1 ) {
		    	guesses.remove( guessIndex );	
		    }
		    else {
		    	timedNote.setColor( Color.RED );
		    }
        }
        
        // compare completely incorrect guesses with nearby measure time notes 
        for ( Long guess : guesses ) {
        	int closestNoteIndex = -1;
        	long closestNoteDistance = -100000;
        	for ( int i = 0; i < timedNotes.size(); i++ ) {
        		long distance = Math.abs( timedNotes.get(i).getTime() - guess );
        		if ( distance < Math.abs(closestNoteDistance) ) {
        			closestNoteDistance = distance;
        			closestNoteIndex = i;
        		}
        	}
        	if ( closestNoteIndex != -1 ) {
        		timedNotes.get(closestNoteIndex).decrementColor();			
        	}
        }
        
        // populate statistics
    	float totalScore = 0;
	    for ( TimedNote timedNote : timedNotes ) {
	    	Color color = timedNote.getColor();
	    	if ( color == Color.GREEN ) {
	    		totalScore++;
	    	}
	    	else if ( color == Color.YELLOW ) {
	    		totalScore += 0.5f;
	    	}
	    }
	    
	    return totalScore / timedNotes.size();
	}
    
    /**
     * Prepares the next round: bumps the round counter, hides results and the tap button, shows
     * Start, then picks a random time signature from the profile, takes its tempo and deals new
     * notes. Random.nextInt throws if the profile lists no time signatures.
     */
    private void resetRound() {
    	round++;
    	updateRound();
    	
    	scoreText.setText("Finish!");
	   	scoreText.setColor( Color.RED );
	   	tapButton.setText("Ready?");
	   	
	   	startButton.setVisible(true);
	   	nextButton.setVisible(false);
	   	tapButton.setVisible(false);
	   	scoreText.setVisible(false);
	
		ArrayList<TimeSignature> timeSignatures = profile.getAvailableTimeSignatures();
		
		int t = random.nextInt( timeSignatures.size() );
		timeSignature = timeSignatures.get( t );
		beatsPerMinute = profile.getTempo( timeSignature );
 		
		staves.setTimeSignature( timeSignature );
		
		Array<NoteType> availableNotes = profile.getAvailableNotes();
		staves.setAvailableNotes( availableNotes );
		
		staves.generateNotes();
    }
    
    /**
     * The stage is first in the multiplexer, so touchDown and keyDown below only see events the
     * stage left unhandled. The resize call fits the viewport to the current window.
     */
    @Override
    public void setActive() {
    	
    	InputMultiplexer multiplexer = new InputMultiplexer();
    	multiplexer.addProcessor( stage );
    	multiplexer.addProcessor( this );
    	Gdx.input.setInputProcessor( multiplexer );
    	
    	resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

	@Override
    public void resize(int width, int height) {
        // true recentres the camera on the 1422 by 800 virtual stage, which StretchViewport
        // stretches to fill the window.
        stage.getViewport().update(width, height, true);
    }
    /**
     * Releases the stage, renderer and sounds and shuts down the executor, which under the default
     * policy also drops the periodic beat task, then saves all profiles as JSON; nothing disposed
     * here is recreated by this class.
     */
    @Override
    public void deactivate() {
        stage.dispose();
        lineRenderer.dispose();
        clickSound.dispose();
        drumRollSound.dispose();
        dingSound.dispose();
        exec.shutdown();
        
        FilePersistenceRoutines.save(ProfileManager.toJSON());
    }

	/**
	 * Before the first round starts, leaving needs no confirmation; afterwards the dialog asks
	 * first, since Yes records the score. Either path runs resetRound, so the round counter
	 * advances.
	 */
	private void goToMenu() {
		if ( gameStarted ) {
			menuConfirmBox.show(stage);
		}
		else {
			resetRound();
			stateChanger.ChangeToState(StateType.MENU);
		}
	}

	/**
	 * The back key is always consumed, but only leaves the game when no round is running.
	 */
	@Override
	public boolean keyDown(int keycode) {
		boolean handled = false;
		
		if ( keycode == Keys.BACK ) {
			if ( !menuButton.isDisabled() ) {
				goToMenu();
			}	
			handled = true;
		}
		return handled;
	}


	/**
	 * The remaining InputProcessor callbacks return false so their events pass on unhandled.
	 */
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}


	@Override
	public boolean keyTyped(char character) {
		return false;
	}


	/**
	 * Runs only for touches the stage did not handle. The tap button's position is converted from
	 * local to stage and then screen coordinates, with the y flip that stageToScreenCoordinates
	 * applies, and a new touchDown is fed to the stage at that screen point.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean handled = false;
		
       // while a round is running, any touch counts as a tap on the tap button
       if ( menuButton.isDisabled() ) {
	       Vector2 coords = new Vector2(tapButton.getX(), tapButton.getY());
	       tapButton.localToStageCoordinates(coords);
	       tapButton.getStage().stageToScreenCoordinates(coords);

	       stage.touchDown((int) coords.x, (int) coords.y, pointer, button);
	       handled = true;
       }
       return handled;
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
