package co.ab180.airbridge.event

enum class StandardEventCategory(val category: String) {
    /**
     * Sign Up event
     */
    SIGN_UP("airbridge.user.signup"),

    /**
     * Sign In event
     */
    SIGN_IN("airbridge.user.signin"),

    /**
     * Sign Out event
     */
    SIGN_OUT("airbridge.user.signout"),

    /**
     * Home View event
     */
    HOME_VIEW("airbridge.ecommerce.home.viewed"),

    /**
     * Search Result View event
     */
    SEARCH_RESULT_VIEW("airbridge.ecommerce.searchResults.viewed"),

    /**
     * Product List View event
     */
    PRODUCT_LIST_VIEW("airbridge.ecommerce.productList.viewed"),

    /**
     * Product Details View event
     */
    PRODUCT_DETAILS_VIEW("airbridge.ecommerce.product.viewed"),

    /**
     * Add To Cart event
     */
    ADD_TO_CART("airbridge.ecommerce.product.addedToCart"),

    /**
     * Order Completed event
     */
    ORDER_COMPLETED("airbridge.ecommerce.order.completed");

    companion object {
        /**
         * The values() array is cached once because each values() call allocates a new array.
         */
        private val categories = values()
        @JvmStatic
        fun from(category: String): StandardEventCategory? {
            categories.forEach {
                if (it.category == category) return it
            }
            return null
        }
    }
}
