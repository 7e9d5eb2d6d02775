package my.tourism.services.update_config

/**
 * Raised when the update archive cannot be downloaded or comes back without a body.
 */
class RemoteArchiveNotFoundException : Exception()
