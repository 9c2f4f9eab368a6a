/*
 * Runs small scripts, written into a per-test temporary folder, through PythonUtil and checks how
 * their output is read. Only the lines between "_python_result_start:" and ":_python_result_end"
 * count. getRunReturnStr joins those lines with no separator and turns single quotes into double
 * quotes. getRunReturnMap splits each line at its first "@=@", and getRunReturnList wraps that map
 * in a one-element list. The last test swaps the interpreter through the shared python.run.command
 * setting and puts the old value back in finally.
 */
package ths.project.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ths.jdp.core.context.PropertyConfigure;

public class PythonUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a new file that the TemporaryFolder rule deletes after each
     * test, and returns the absolute path handed to PythonUtil.
     */
    private String script(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getAbsolutePath();
    }

    @Test
    public void threeCallsReadBetweenMarkers() throws Exception {
        String py = script("r.py", "import sys\n"
                + "print('before')\n"
                + "print('_python_result_start:')\n"
                + "print(\"{'n': %d,\" % (len(sys.argv) - 1))\n"
                + "print('first@=@' + (sys.argv[1] if len(sys.argv) > 1 else 'none'))\n"
                + "print('v@=@a@=@b')\n"
                + "print(':_python_result_end')\n"
                + "print('after@=@x')\n");
        // With no arguments, n is 0 and first is "none". The three marked lines are concatenated,
        // and {'n' becomes {"n".
        assertEquals("{\"n\": 0,first@=@nonev@=@a@=@b", PythonUtil.getRunReturnStr(py));
        // "a b" reaches the script as one argument, not split at the space, so n is 1.
        assertEquals("{\"n\": 1,first@=@a bv@=@a@=@b", PythonUtil.getRunReturnStr(py, new String[]{"a b"}));

        Map<String, String> m = PythonUtil.getRunReturnMap(py);
        assertEquals("none", m.get("first"));
        assertEquals("a@=@b", m.get("v"));
        // Two entries, because the "{…" line has no separator and "after@=@x" lies past the end
        // marker; "v" keeps its second "@=@".
        assertEquals(2, m.size());
        // A null element after the real argument does not change argv[1].
        assertEquals("x y", PythonUtil.getRunReturnMap(py, new String[]{"x y", null}).get("first"));

        List<Map<String, String>> l = PythonUtil.getRunReturnList(py);
        assertEquals(1, l.size());
        assertEquals("none", l.get(0).get("first"));
        assertEquals("p", PythonUtil.getRunReturnList(py, new String[]{"p"}).get(0).get("first"));
    }

    /** 标准错误写满管道、结束标记后仍大量输出时都不会卡住 */
    @Test(timeout = 30000)
    public void largeStderrAndOutputAfterEndMarkerDoNotHang() throws Exception {
        // Each stream gets 300000 bytes, more than an OS pipe buffer usually holds, so the runner
        // must drain stderr and keep reading stdout after the end marker or the child blocks. The
        // 30 s timeout turns such a hang into a failure.
        String py = script("big.py", "import sys\n"
                + "sys.stderr.write('e' * 300000 + '\\n')\n"
                + "print('_python_result_start:')\n"
                + "print('k@=@v')\n"
                + "print(':_python_result_end')\n"
                + "print('x' * 300000)\n");
        assertEquals("k@=@v", PythonUtil.getRunReturnStr(py));
        assertEquals("v", PythonUtil.getRunReturnMap(py).get("k"));
    }

    @Test
    public void getRunReturnStrUsesRunCommandSetting() throws Exception {
        String sh = script("r.sh", "echo _python_result_start:\necho \"sh:$1\"\necho :_python_result_end\n");
        Map<String, Object> cfg = PropertyConfigure.getCtxPropertiesMap();
        // put returns the previous value so that finally can restore it for later tests that read
        // the same map.
        Object old = cfg.put("python.run.command", "sh");
        try {
            assertEquals("sh:q", PythonUtil.getRunReturnStr(sh, new String[]{"q"}));
        } finally {
            cfg.put("python.run.command", old);
        }
    }
}
