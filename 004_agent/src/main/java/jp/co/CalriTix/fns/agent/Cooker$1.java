/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.CalriTix.fns.agent;

class Cooker$1{
}
