// Stand-in for the Airbridge SDK's semantic event attributes (co.ab180.airbridge.event.model.SemanticAttributes),
// which no registry here serves.
package co.ab180.airbridge.event.model

class SemanticAttributes {
    var transactionId: String? = null
    var products: List<Product>? = null
    var currency: String? = null
    var totalValue: Number? = null
    var isInAppPurchased: Boolean? = null
}
