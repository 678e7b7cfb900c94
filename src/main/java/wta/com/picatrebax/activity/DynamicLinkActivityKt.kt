package wta.com.picatrebax.activity

const val BASE_DYNAMIC_URL = "https://links.inviteapp.example"

const val INVITE_DYNAMIC = "/invite?id="

/**
 * Requires at least one digit after id=, so links with an empty or non-numeric id are ignored.
 */
const val INVITE_REGEX = "^\\S*links\\.inviteapp\\.example\\/invite\\?id=\\d+"
