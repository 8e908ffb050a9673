// Stand-in for the licence check: it always refuses.
package unnamed;

public class TokenQueue {
    public static boolean isValid() {
        return false;
    }
}
