package com.galvivo.protocol.authv4

import com.galvivo.core.Response
import com.galvivo.protocol.provision.Provision

/**
 * Base for AuthV4 calls: subclasses put their keys and set the URL; the JSON body and the
 * result_code/result_msg answer are the provision calls' own. The player token goes in the
 * Authorization header, set by the caller.
 */
open class AuthV4 : Provision() {
    open class AuthV4Response(coreResponse: Response) : Provision.ProvisionResponse(coreResponse)
}
