/*
 * Unit of work with a single run method that takes no arguments and returns nothing.
 */
package app.internal.support;

public interface Task
{
    void run();
}
