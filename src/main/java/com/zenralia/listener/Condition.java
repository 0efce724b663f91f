/*
 * No-argument predicate where implementers report whether their condition holds.
 */
package com.zenralia.listener;

public interface Condition {
    /**
     * is Satisfied ...
     */
    public boolean isSatisfied();
}
