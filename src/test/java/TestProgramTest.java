/*
 * Checks Test.main by capturing standard output. The output must be exactly 100 lines, each 16
 * lowercase letters or digits, and the lines must not all be the same. The previous System.out is
 * restored in finally so that later tests print normally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class TestProgramTest {

    @org.junit.Test
    public void printsOneHundredDeviceIds() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        List<String> ids = Arrays.asList(printed.toString().trim().split("\n"));
        assertEquals(100, ids.size());
        for (String id : ids) assertTrue(id, id.matches("[0-9a-z]{16}"));
        assertTrue(new HashSet<>(ids).size() > 1);
    }
}
