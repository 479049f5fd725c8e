/*
 * One command run through execute; the implementations shown return null or an Exception.
 */
package com.selmelin.live_push.command;

public interface ILivePushCommand {
    Object execute();
}
