package ca;

/**
 * Stand-in for the WeChat open SDK (not the real SDK): the base type of a request sent to WeChat.
 */
public abstract class a_2 {
}
