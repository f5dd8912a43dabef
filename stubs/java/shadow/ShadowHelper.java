// Stand-in for material's shadow view delegate interface: a type only.
package shadow;

public interface ShadowHelper {
}
