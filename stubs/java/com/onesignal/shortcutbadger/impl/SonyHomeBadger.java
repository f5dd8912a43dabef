// Stand-in for the push service's Sony badger: a type only, as BadgeQueryHandler takes it and
// keeps nothing of it.
package com.onesignal.shortcutbadger.impl;

public class SonyHomeBadger {
}
