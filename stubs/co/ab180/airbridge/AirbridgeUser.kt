// Stand-in for the user record of the Airbridge SDK (what Airbridge.getCurrentUser() returns),
// which no registry here serves.
package co.ab180.airbridge

class AirbridgeUser {
    var id: String? = null
        private set
    var email: String? = null
        private set
    var phone: String? = null
        private set
    val alias = LinkedHashMap<String, String>()
    val attributes = LinkedHashMap<String, Any>()

    fun setId(id: String?) {
        this.id = id
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun setPhone(phone: String?) {
        this.phone = phone
    }

    fun setAlias(key: String, value: String) {
        alias[key] = value
    }

    /** value is a String, Long, Float or Boolean and is kept with its type. */
    fun setAttribute(key: String, value: Any) {
        attributes[key] = value
    }
}
