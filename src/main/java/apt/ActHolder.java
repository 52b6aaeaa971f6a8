/*
 * A holder that can be told to finish its activity.
 */
package apt;

public interface ActHolder {
    void finishAct();
}
