/*
 * Declares an empty UserInfo class with no fields or methods.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

public class UserInfo 
{
}
