/*
 * Error signalling that no download is needed; the passed update is not kept.
 */
package my.tourism.services.update_config

import my.tourism.config.DeepLinkConfig

class UpdateNoNeedException : Exception {
    constructor(update: DeepLinkConfig)
}
