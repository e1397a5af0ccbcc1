/*
 * A pjsua2 Buddy subclass that adds no members of its own.
 */
package com.renmevik.hdgold.sipcore.engine;

import org.pjsip.pjsua2.Buddy;

public class MyBuddy extends Buddy {
}
