// Stand-in for the Facebook SDK's FacebookException, under the name of a minified build.
package w1;

public class g_2 extends RuntimeException {
    public g_2(String message) {
        super(message);
    }
}
