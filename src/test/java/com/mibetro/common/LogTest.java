/*
 * Checks the Log class under Robolectric: lines reach log files only while the context reports
 * logging enabled, clear() removes the files, and a large volume of lines ends up split across two
 * files. Each test calls Log.init with a proxy context and then Log.clear, so no lines from
 * earlier tests are counted. tearDown clears again and turns logging off through
 * updateIsLoggingEnabled, so the static Log state does not carry over into later tests.
 */
package com.mibetro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.mibetro.corrigonet.MibetroContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Issue 3: Log writes its lines to files only while enabled, hands them to "send log" and clears them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogTest {
    /**
     * A one-element array lets the proxy's lambda read the current flag while tests change it. It
     * starts true, and disabledLogWritesNoFileUntilEnabled sets it false before init.
     */
    private final boolean[] _enabled = {true};

    /** Log reads only these two members of the app context. */
    private MibetroContext context() {
        Context android = RuntimeEnvironment.getApplication();
        // A dynamic proxy implements the whole MibetroContext interface; any other method throws
        // UnsupportedOperationException, so a test fails loudly if Log starts reading more of the
        // context.
        return (MibetroContext) Proxy.newProxyInstance(MibetroContext.class.getClassLoader(),
                new Class<?>[] {MibetroContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAndroidContext": return android;
                        // The flag is read at call time, so Log sees whatever _enabled[0] holds
                        // when it asks, not the value at the time the proxy was built.
                        case "isLoggingEnabled": return _enabled[0];
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * Concatenates every file as UTF-8 in list order; the tests only look for substrings, so the
     * order does not matter.
     */
    private static String text(List<File> files) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (File f : files) sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return sb.toString();
    }

    @After
    public void tearDown() {
        // Files are cleared first and logging is then switched off, so later tests start with no
        // files and with logging disabled.
        Log.clear();
        _enabled[0] = false;
        Log.updateIsLoggingEnabled(context());
    }

    @Test
    public void enabledLogWritesMaskedLinesAndClearRemovesThem() throws Exception {
        Log.init(context());
        Log.clear();
        Log.i("Tag1", "first line");
        // The message carries a JSON password field and an exception; the file must show the
        // exception's class and message but not the password value.
        Log.e("Tag2", "login {\"password\":\"hunter2\"}", new IllegalStateException("boom"));

        List<File> files = Log.getAllLogFiles();
        assertEquals(1, files.size());
        String text = text(files);
        assertTrue(text, text.contains("I/Tag1") && text.contains("first line"));
        assertTrue(text, text.contains("E/Tag2") && text.contains("IllegalStateException: boom"));
        assertFalse("password is masked", text.contains("hunter2"));

        // After clear the file list is empty, and the next line starts a fresh file that holds
        // none of the earlier text.
        Log.clear();
        assertTrue(Log.getAllLogFiles().isEmpty());
        Log.i("Tag1", "after clear");
        assertEquals(1, Log.getAllLogFiles().size());
        assertFalse(text(Log.getAllLogFiles()).contains("first line"));
    }

    @Test
    public void disabledLogWritesNoFileUntilEnabled() throws Exception {
        _enabled[0] = false;
        Log.init(context());
        Log.clear();
        // With logging off at init, a warning creates no file at all.
        Log.w("Tag", "not kept");
        assertTrue(Log.getAllLogFiles().isEmpty());

        _enabled[0] = true;
        // Lines are kept only after updateIsLoggingEnabled re-reads the flag, so the earlier
        // warning must stay absent.
        Log.updateIsLoggingEnabled(context());
        Log.w("Tag", "kept");
        String text = text(Log.getAllLogFiles());
        assertTrue(text.contains("kept") && !text.contains("not kept"));
    }

    @Test
    public void fullFileIsRotatedIntoASecondFile() throws Exception {
        Log.init(context());
        Log.clear();
        // new char[1000] holds 1000 '\0' characters, and replace turns them into 1000 'x'
        // characters.
        String line = new String(new char[1000]).replace('\0', 'x');
        // 1100 lines of 1000 characters each, plus their prefixes, come to more than 1 100 000
        // bytes, which exceeds 1024 * 1024 = 1 048 576, so the log must spill into a second file.
        for (int i = 0; i < 1100; i++) Log.d("Tag", line);
        Log.d("Tag", "newest");

        List<File> files = Log.getAllLogFiles();
        assertEquals(2, files.size());
        long total = 0;
        for (File f : files) total += f.length();
        assertTrue(total > 1024 * 1024);
        // The last line written must still be found after the split.
        assertTrue(text(files).contains("newest"));
    }
}
