// Stand-in for the Facebook SDK's dialog, under the names of a minified build: a_2 is one way
// (mode) of presenting the content.
package c2;

public class g_2 {
    public abstract static class a_2 {
        public abstract boolean a(f2.f_2 content, boolean isBestEffort);

        public abstract c2.a_2 b(f2.f_2 content) throws w1.g_2;
    }
}
