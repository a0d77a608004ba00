/*
 * Declares a class in the adapter package with no fields or methods.
 */
package prinonix.learnenglishspeaking.adapter;

public class NavListAdapter {

}
