/*
 * Declares an empty package-private class with no members.
 */
package com.fenrenix.webeecamtrial.service;

class UnusedPlaceholder {
}
