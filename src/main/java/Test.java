/*
 * Prints one hundred values from Publfon3Utils.getRandomDeviceId, one per line.
 */
import com.solravo.publifon3.utils.Publfon3Utils;

public class Test {
    public static void main(String[] args) {
        for (int i = 0; i < 100; i++) {
            System.out.println(Publfon3Utils.getRandomDeviceId());
        }
    }
}
