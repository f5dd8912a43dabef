// Stand-in for the Facebook SDK's dialog feature, under the name of a minified build: a tells
// whether the feature is served through the web.
package c2;

public class f_2 {
    public final boolean a;

    public f_2(boolean web) {
        a = web;
    }
}
