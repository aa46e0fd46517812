// Stands in for the Facebook SDK's graph request factory: builds the request object only.
package requests

import graph.ApiRequest
import graph.ApiToken
import graph.RequestCallback
import org.json.JSONObject

object RequestFactory {
  /**
   * The json argument is ignored here, unlike the SDK, which posts it as the request body.
   */
  fun newPostRequest(token: ApiToken?, graphPath: String?, json: JSONObject?, callback: RequestCallback?): ApiRequest =
    ApiRequest(token, graphPath, "POST").apply { setCallback(callback) }
}
