import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the built MIDlet suite in MicroEmulator without a window, with its stores in memory, so the
 * host loads the game's classes and resources as it does on a phone. Keys go in through the host's
 * display; the game's state is read by reflection, since its classes belong to the host's loader.
 */
final class Phone {
    /**
     * Key codes this host gives the soft keys, fire and the arrows.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    Object controller;

    /** Starts the suite; the host's options, such as a display size, may come first. */
    static Phone start(String... options) throws Exception {
        // The host's options go first; the relaxed loader option and the jar come last.
        String[] args = java.util.Arrays.copyOf(options, options.length + 3);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "relaxed";
        args[options.length + 2] = "target/game.jar";
        Headless.main(args);
        return new Phone();
    }

    private Phone() throws Exception {
        // Lets the startup events finish so that the current displayable is the game's canvas,
        // kept as the controller.
        sync();
        controller = display().getCurrent();
    }

    /** Ends the MIDlet from the main menu and starts it again in the same host, stores kept. */
    Phone restart() throws Exception {
        key(RIGHT_SOFT);
        await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher"));
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    /** Stops the game loop so that no thread of this run outlives the test. */
    void stop() throws Exception {
        call(controller, "stop");
        // Gives the loop thread time to end before the next test starts a host.
        Thread.sleep(400);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the host's event thread has handed on every key sent so far. */
    void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after every event queued before it; after 5 seconds the wait gives up
        // without failing.
        display().getDisplay().callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    void press(int code) throws Exception {
        display().keyPressed(code);
        sync();
    }

    void release(int code) throws Exception {
        display().keyReleased(code);
        sync();
    }

    void key(int... codes) throws Exception {
        for (int code : codes) {
            press(code);
            release(code);
        }
    }

    /** Hides the game's canvas, as when a call takes the display. */
    void hide() throws Exception {
        display().setCurrent(new Form("call"));
        sync();
        // The second round also waits for any events queued while the hide was handled.
        sync();
    }

    void show() throws Exception {
        display().setCurrent((Displayable) controller);
        sync();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting until " + what);
            Thread.sleep(20);
        }
    }

    int state() throws Exception {
        return ((Number) get(controller, "state")).intValue();
    }

    void awaitState(int state) throws Exception {
        await("screen " + state, () -> state() == state);
    }

    Object screen() throws Exception {
        // The controller's screens array is indexed by state.
        return ((Object[]) get(controller, "screens"))[state()];
    }

    /** From "Enable Sound?" through the splash and title to the main menu, sound on. */
    void toMainMenu() throws Exception {
        key(LEFT_SOFT);
        awaitState(2);
        key(FIRE);
        awaitState(3);
    }

    /** Opens the main menu item at the given place. */
    void openMenuItem(String item) throws Exception {
        Object menu = screen();
        // Presses RIGHT until the item is selected, relying on the menu wrapping.
        while (!((String[]) get(menu, "items"))[(Integer) get(menu, "selected")].equals(item))
            key(RIGHT);
        key(FIRE);
    }

    /** New Game, the first stage, and the first piece falling. */
    Object startLevel() throws Exception {
        toMainMenu();
        openMenuItem("New Game");
        awaitState(10);
        key(FIRE);
        Object game = screen();
        // FIRE starts the level on the loop, so the test waits for level 1.
        await("level 1", () -> (Integer) get(game, "level") == 1);
        return game;
    }

    Class<?> loadClassOfGame(String name) throws Exception {
        // The game's classes come from the host's loader; the same name loaded through the test's
        // loader would be another class with its own statics.
        return Class.forName(name, true, controller.getClass().getClassLoader());
    }

    Object getStatic(String className, String field) throws Exception {
        return field(loadClassOfGame(className), field).get(null);
    }

    void setStatic(String className, String field, Object value) throws Exception {
        field(loadClassOfGame(className), field).set(null, value);
    }

    static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    static String text(String store, int id) throws Exception {
        return new String(record(store, id));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only one class, so each superclass is tried in turn.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Matches by name and argument count only, first in the class and then in its superclasses;
     * invoke unboxes the arguments.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
        throw new NoSuchMethodException(name);
    }
}
