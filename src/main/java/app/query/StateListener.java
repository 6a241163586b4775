/*
 * Listener with start and finish callbacks, both taking no arguments.
 */
package app.query;

public interface StateListener {

    void onStart();

    void onFinish();

}
