/*
 * Stand-in for the support library's ContextCompat under the name a code shrinker gave it.
 */
package android.support.v4.content;

public class a_2 extends ContextCompat {
}
