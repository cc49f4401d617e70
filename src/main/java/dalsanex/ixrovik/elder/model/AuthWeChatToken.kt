/*
 * Token subclass adding a mutable respCode string to the inherited nullable fields.
 */
package dalsanex.ixrovik.elder.model

class AuthWeChatToken(var respCode:String) : AuthBaseToken()
