/*
 * Adds nothing to the MusicQM class it extends.
 */
package unnamed;

public class MusicQM extends com.fenverel.midp.qm.MusicQM {
}
