package jp.co.cymevan.spoonpetatsume;

import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as a player would, with the host's part done by GameHost, and plays the taps and
 * keys of an input file (system property example.input), one command a line:
 *   wait MS | scene ID [TIMEOUT_MS] | tap X Y | drag X1 Y1 X2 Y2 | button EVENT | sprite ID | key back|menu|enter
 * Lines starting with # are comments. It prints what the screen shows whenever that changes, and
 * ends when the game finishes the activity or the input runs out. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void play() throws Exception
    {
        GameHost host = new GameHost();
        String shown = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.input", "src/test/resources/example/start.txt"))))
        {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            long end = System.currentTimeMillis() + (w[0].equals("wait") ? Long.parseLong(w[1]) : 0);
            switch (w[0])
            {
            case "scene": host.waitScene(Integer.parseInt(w[1]), w.length > 2 ? Long.parseLong(w[2]) : 20000); break;
            case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
            case "drag": host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
            case "button": host.tapButton(Integer.parseInt(w[1])); break;
            case "sprite": host.press(Integer.parseInt(w[1])); break;
            case "key": host.key(w[1].equals("back") ? KeyEvent.KEYCODE_BACK : w[1].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_ENTER); break;
            case "wait": break;
            default: throw new IllegalArgumentException(line);
            }
            do
            {
                host.run(50);
                String now = host.screen();
                if (!now.equals(shown))
                    System.out.println("  " + (shown = now));
            } while (System.currentTimeMillis() < end && !host.activity.isFinishing());
            if (host.activity.isFinishing())
            {
                System.out.println("  the game finished the activity");
                return;
            }
        }
    }
}
