package my.tourism.api

/**
 * Named by AppComponent.injectApiSelector only; it has no injected fields and nothing else uses it.
 * The app server's apis come from ApiProvider.
 */
class ApiSelector
