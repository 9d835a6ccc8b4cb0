/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package prj.chameleon.channelapi;

/** The game's listener for account changes; the plug-in only hands it to the base class. */
public interface IAccountActionListener {
}
