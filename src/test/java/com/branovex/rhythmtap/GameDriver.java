/*
 * Boots the real game inside a headless libGDX application with a stubbed GL, fixed 1422x800
 * graphics and 1/30 s frames, so tests can drive it synchronously on the test thread. The
 * constructor installs the mocks and wipes saved profiles, and start creates the game and renders
 * one frame. tap, key and click feed events to whichever input processor the current state last
 * installed, then render frames. find, shows, all and texts search the visible actors of the
 * current state's stage field, read by reflection. start must be called before the other instance
 * methods, which reach game or the processor.
 */
package com.branovex.rhythmtap;

import static org.junit.Assume.assumeTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.branovex.rhythmtap.profile.ProfileManager;
import com.branovex.rhythmtap.states.State;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the real RhythmtapGame on a headless application with a mocked GL, driven on the test
 * thread through the input processor each state installs. 1422x800 screen, 1/30 s frames.
 */
public class GameDriver {
	public RhythmtapGame game;
	/** System.nanoTime() of the last tap's release, when a click listener fires. */
	public long tappedAt;
	private InputProcessor processor;
	private HeadlessApplication app;

	public GameDriver() {
		// Skips the test as an assumption failure, not an error, on machines whose architecture
		// the natives loaded by the headless backend do not cover.
		String arch = System.getProperty("os.arch");
		assumeTrue("libGDX 1.5.5 ships x86 desktop natives only; skipped on " + arch,
				arch.contains("86") || arch.contains("amd64"));
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.renderInterval = -1;
		// The application is given an empty listener, so the game is never rendered by the app's
		// own loop, only by frames() on the test thread.
		app = new HeadlessApplication(new ApplicationAdapter() {}, config);
		// A stub-only mock answers zero or null to every GL call; shader and program creation are
		// made to return handle 1, and compile and link status are written as success into the
		// IntBuffer's first slot, so SpriteBatch and ShapeRenderer can build their shaders with no
		// GPU.
		GL20 gl = mock(GL20.class, withSettings().stubOnly());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		// Turned off so that setting uniforms or attributes the never-compiled shaders lack does
		// not throw.
		ShaderProgram.pedantic = false;
		Gdx.gl = Gdx.gl20 = gl;
		// The fixed size matches the stage size the states use, so screen and stage coordinates
		// coincide apart from the flipped y axis; the fixed delta advances actions by exactly 1/30
		// s per frame.
		Gdx.graphics = new MockGraphics() {
			public int getWidth() { return 1422; }
			public int getHeight() { return 800; }
			public float getDeltaTime() { return 1 / 30f; }
		};
		// MockInput would drop the processor, so it is kept here instead; each state's setActive
		// stores its own, and events go to whichever was stored last.
		Gdx.input = new MockInput() {
			public void setInputProcessor(InputProcessor p) { processor = p; }
			public InputProcessor getInputProcessor() { return processor; }
		};
		// Deleting the save file and clearing the ProfileManager singleton means each test starts
		// without profiles saved or held by an earlier test.
		Gdx.files.local(FilePersistenceRoutines.filename).delete();
		set(ProfileManager.class, null, "instance", null);
	}

	/**
	 * create builds the game; the extra frame runs any posted runnables and renders the first
	 * state, so the screen is ready to query when start returns.
	 */
	public GameDriver start(OnLoadListener listener) {
		game = new RhythmtapGame(listener);
		game.create();
		frames(1);
		return this;
	}

	public State state() { return game.currentState; }

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			app.executeRunnables();
			// currentState is null after the game quits, so rendering is skipped rather than
			// failing.
			if (game.currentState != null) game.render();
		}
	}

	/** Renders frames until one of the texts shows or the seconds run out; returns the one shown. */
	public String waitFor(double seconds, String... texts) {
		// A wall-clock deadline, not a frame count, because round timing in the game runs in real
		// time; texts are checked before each frame, so one already on screen returns without
		// rendering.
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do {
			for (String text : texts) {
				if (shows(text)) return text;
			}
			frames(1);
		} while (System.nanoTime() < end);
		return null;
	}

	/** Taps at stage coordinates, as a finger would, then lets dialogs and actions settle. */
	public void tap(float x, float y) {
		// Stage y grows upward and screen y downward, so y is flipped against the 800-pixel
		// height: tap(711, 175) becomes screen (711, 625). The casts drop any fraction.
		processor.touchDown((int) x, (int) (800 - y), 0, 0);
		processor.touchUp((int) x, (int) (800 - y), 0, 0);
		// Taken after touchUp, when a click listener fires, and before the settle frames, so it
		// marks the click moment JobsTest times its beats from.
		tappedAt = System.nanoTime();
		// Twenty frames give two-thirds of a simulated second for actions such as dialog fades to
		// advance.
		frames(20);
	}

	public void key(int keycode) {
		processor.keyDown(keycode);
		processor.keyUp(keycode);
		frames(20);
	}

	/**
	 * Only keyTyped is sent, and no frames are rendered; a text field treats a '\b' character as
	 * backspace.
	 */
	public void type(String text) {
		for (char c : text.toCharArray()) {
			processor.keyTyped(c);
		}
	}

	/** The actor a tap at these stage coordinates would reach. */
	public Actor at(float x, float y) {
		// Only touchable actors are considered, and the result can be an inner part of a widget,
		// which is why JobsTest asks a checkbox hit for its parent.
		return stage().hit(x, y, true);
	}

	/** Chooses an item of the select box at these stage coordinates, as its drop-down list does. */
	@SuppressWarnings("unchecked")
	public void choose(float x, float y, Object item) {
		((SelectBox<Object>) at(x, y)).getSelection().choose(item);
		frames(1);
	}

	public void click(String text) {
		Actor actor = find(text);
		if (actor == null) throw new AssertionError("no '" + text + "' on screen: " + texts());
		// The actor's centre, converted to stage coordinates, so the tap lands inside it even when
		// it sits in a table or a window.
		Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		tap(c.x, c.y);
	}

	public boolean shows(String text) { return find(text) != null; }

	public Actor find(String text) {
		for (Actor a : actors()) {
			// The first visible match in depth-first child order wins, so a duplicated text
			// resolves to the actor added earliest.
			if (text.equals(textOf(a))) return a;
		}
		return null;
	}

	public <T extends Actor> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Actor a : actors()) {
			if (type.isInstance(a)) found.add(type.cast(a));
		}
		return found;
	}

	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Actor a : actors()) {
			if (textOf(a) != null) texts.add(textOf(a));
		}
		return texts;
	}

	private static String textOf(Actor a) {
		if (a instanceof Label) return ((Label) a).getText().toString();
		if (a instanceof TextButton) return ((TextButton) a).getText().toString();
		if (a instanceof Window) return ((Window) a).getTitle();
		return null;
	}

	private List<Actor> actors() {
		List<Actor> list = new ArrayList<Actor>();
		collect(stage().getRoot(), list);
		return list;
	}

	private Stage stage() {
		// Every state is expected to keep its Stage in a field named stage; if one does not, get
		// throws an AssertionError.
		return (Stage) get(game.currentState, "stage");
	}

	private static void collect(Group group, List<Actor> list) {
		for (Actor a : group.getChildren()) {
			// A hidden actor is skipped together with its whole subtree, so hidden dialogs and
			// their buttons do not count as shown.
			if (!a.isVisible()) continue;
			list.add(a);
			if (a instanceof Group) collect((Group) a, list);
		}
	}

	/**
	 * Only fields declared on the object's own class are found, not inherited ones, whatever their
	 * access modifier.
	 */
	public static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The declaring class is passed explicitly so a static field can be set with a null owner, as
	 * the singleton reset does.
	 */
	public static void set(Class<?> type, Object owner, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
