package com.fenvetra.alpha.net;

/**
 * The HTTP provider handed to an image upload result. The upload result does not use it.
 */
public interface HttpProvider
{
}
