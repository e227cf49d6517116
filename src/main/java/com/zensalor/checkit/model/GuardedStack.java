/*
 * Stack whose pop returns null instead of throwing, both while the activity's navigator is
 * animating and when the stack is empty, so callers must null-check the result.
 */
package com.zensalor.checkit.model;

import com.zensalor.checkit.MainActivity;

import java.util.Stack;

public class GuardedStack<E> extends Stack<E> {

    MainActivity activity;

    public GuardedStack(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized E pop() {
        // Nothing is removed while animating, so the top element stays for a later pop.
        if (activity.getNavigator().isAnimating()) {
            return null;
        }
        if (isEmpty()) {
            return null;
        }
        return super.pop();
    }

    @Override
    public E push(E e) {
        return super.push(e);
    }
}
