/*
 * Declares no methods; the lesson cell click casts objects of this type to HomeActivity before
 * calling them.
 */
package com.elvetra.bibo.home.lesson.listener;

public interface HomeLessonListener {
}
