// Stand-in for the Airbridge SDK's product record (co.ab180.airbridge.event.model.Product), which no registry here serves.
package co.ab180.airbridge.event.model

class Product {
    var id: String? = null
    var quantity: Number? = null
    var currency: String? = null
    var price: Number? = null
}
