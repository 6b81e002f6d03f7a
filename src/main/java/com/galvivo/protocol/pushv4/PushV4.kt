package com.galvivo.protocol.pushv4

import com.galvivo.core.Response
import com.galvivo.protocol.provision.Provision

/**
 * Base for the push v4 calls: subclasses set the URL, PushNetwork sets the params; the JSON body
 * and the result_code/result_msg answer are the provision calls' own.
 */
open class PushV4 : Provision() {
    open class PushV4Response(coreResponse: Response) : Provision.ProvisionResponse(coreResponse)
}
