package spx.av.svr;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

/** What the Swing tests share: running on the event thread, finding components, bounded waits. */
final class Gui {

    private Gui() {
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static void run(Runnable task) throws Exception {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    /** The first component of the type under root (depth first) that matches, or null. */
    static <T> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        return find(root, type, b -> b.getText().equals(text));
    }

    /** The showing window of the type, or null. */
    static <T extends Window> T window(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Closes every dialog (which stops its polling) and disposes every window. */
    static void closeAll() throws Exception {
        run(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ComponentDialog) {
                    ((ComponentDialog) w).close();
                }
                w.dispose();
            }
        });
    }

    /** Focuses the field, replaces its text as typing does and moves the focus on, as Tab does. */
    static void typeAndTab(JTextField field, String text) throws Exception {
        run(field::requestFocusInWindow);
        StandInFixture.waitFor("the field's focus", field::isFocusOwner);
        run(() -> {
            field.setText(text);
            field.transferFocus();
        });
        StandInFixture.waitFor("the focus to leave", () -> !field.isFocusOwner());
    }

    /** Focuses the field and types the text over it key by key, then presses the key (Enter or Tab, whose codes are their characters). */
    static void typeKeysAndPress(JTextField field, String text, int keyCode) throws Exception {
        run(field::requestFocusInWindow);
        StandInFixture.waitFor("the field's focus", field::isFocusOwner);
        run(() -> {
            field.selectAll();
            for (char c : text.toCharArray()) {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, c));
            }
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode,
                    (char) keyCode));
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, (char) keyCode));
        });
    }

    /** Checks cond on the event thread until it holds or timeoutMs passes; gives its last answer. */
    static boolean waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            boolean ok = onEdt(cond);
            if (ok || System.currentTimeMillis() > end) {
                return ok;
            }
            Thread.sleep(50);
        }
    }
}
