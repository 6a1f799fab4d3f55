package com.dradavo.sq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part for the tests and the example: the other apps installed, the app's icon
 * registered, each activity of this app that the code starts created, and what reaches Unity's
 * stand-in (standard output) kept as well as printed.
 */
class Device {
    private static final PrintStream OUT = System.out;
    final Application app = RuntimeEnvironment.getApplication();
    final ByteArrayOutputStream unity = new ByteArrayOutputStream();

    Device(String... installedApps) {
        PackageManager pm = app.getPackageManager();
        for (String name : installedApps) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(pm).installPackage(info);
        }
        shadowOf(pm).setApplicationIcon(app.getPackageName(), app.getApplicationInfo().loadIcon(pm));
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                OUT.write(b, off, len);
                unity.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        UnityMainActivity.IsUnityPlayerActivity = true;
        SqGameDataMgr.InitSdk = false;
        SqGameDataMgr.SetUrl(null);
    }

    /** Launches the game as the launcher does, or by a game link when uri is not null. */
    UnityMainActivity launch(String uri) {
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(UnityMainActivity.class, intent).setup().get();
    }

    /** Launches by a link and runs InitWeChat, as the engine does first. */
    UnityMainActivity ready() {
        UnityMainActivity unity = launch("sqgame://room?id=7");
        unity.call_native("{\"cmd\":\"InitWeChat\"}");
        run();
        return unity;
    }

    /** Creates the started activities of this app; returns the intents that left for other apps. */
    List<Intent> run() {
        List<Intent> left = new ArrayList<>();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                return left;
            } else if (intent.getPackage() != null) {
                left.add(intent);
            } else {
                try {
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The one request that left, which must be for app; extra is where its SDK puts it. */
    Object sent(String app, String extra) {
        List<Intent> left = run();
        assertEquals(1, left.size());
        assertEquals(app, left.get(0).getPackage());
        return left.get(0).getSerializableExtra(extra);
    }

    /** Starts an entry activity with the answer intent that WeChat or XianLiao sends. */
    void answer(Class<? extends Activity> entry, String extra, Serializable resp) {
        Robolectric.buildActivity(entry, new Intent().putExtra(extra, resp)).setup();
    }

    /** WeChat's answer to a pay request (type 5). */
    static BaseResp payAnswer(int errCode) {
        BaseResp resp = new BaseResp() {
            public int getType() {
                return 5;
            }
        };
        resp.errCode = errCode;
        return resp;
    }
}
