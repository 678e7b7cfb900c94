/*
 * Subclass of User that adds no members of its own.
 */
package wta.com.picatrebax.firesrore.models

class NewUser : User()
