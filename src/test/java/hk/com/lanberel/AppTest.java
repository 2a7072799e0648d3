package hk.com.lanberel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.lanberel.ketradepro.marketinfo.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BrokerServer;

/**
 * Runs the app from its start against the broker's server stand-in, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BrokerServer server;
    protected ActivityController<BeforeLoginMainActivity> controller;
    protected BeforeLoginMainActivity activity;

    @Before
    public void startServer() throws Exception {
        serve(Paths.get("stubs/server"));
    }

    /** Starts the stub server on the data of this folder, and points the settings at it. */
    protected void serve(Path folder) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new BrokerServer(folder, 0);
        ExtendedApplication.getSettings().serverUrl = "http://localhost:" + server.port() + "/api";
        AppSettings.getInstance().marketServerUrl = "http://localhost:" + server.port() + "/market";
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        for (Field flag : ExtendedApplication.class.getFields()) {
            if (Modifier.isStatic(flag.getModifiers()) && flag.getType() == boolean.class) {
                flag.setBoolean(null, false);
            }
        }
        AppSettings.getInstance().showMainlandTabs = false;
    }

    /** Starts the app and waits for its first page. */
    protected BeforeLoginMainActivity start() {
        controller = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.page_container) != null);
        return activity;
    }

    /** Shows a page through its button in the start's row. */
    protected <T extends Fragment> T page(int index, Class<T> type) {
        ((android.view.ViewGroup) activity.findViewById(R.id.page_buttons)).getChildAt(index).performClick();
        return fragment(type);
    }

    /** The start's fragment of this type, or null while there is none. */
    protected <T extends Fragment> T fragment(Class<T> type) {
        return activity.getFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** Runs the main thread, and lets time pass on it, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the alert shown last, once one shows. */
    protected static String alertMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Chooses an option of the selection dialog shown last. */
    protected static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    protected static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The lines that a list shows, once it shows some. */
    protected static String lines(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.append(list.getAdapter().getItem(i)).append('\n');
        }
        return lines.toString();
    }
}
