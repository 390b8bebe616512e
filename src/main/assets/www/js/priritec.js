/*
 * Stand-in for the debugger's page agent, which this build does not have.
 * The page's side of the WebView debugger (org.priritec), brought in by its debug URL (?priritec).
 * It tells the debugger which page this is, and answers the messages the debugger queues for the page,
 * which it takes from the debugger's Java object PririTecNative when PririTec.processMessages() is run.
 * Every message it does not handle gets an empty result.
 */
var PririTec = (function () {
  function send(message) {
    PririTecNative.sendToDebugService(JSON.stringify(message));
  }

  function page() {
    return { frameId: '1', loaderId: '1', url: location.href, title: document.title, securityOrigin: location.origin };
  }

  function reply(message, result) {
    if (message.id !== undefined) { send({ id: message.id, result: result || {} }); }
  }

  function handle(message) {
    var params = message.params || {};
    switch (message.method) {
      case 'Page.getResourceContent':
        /* The debugger reads the file itself; it only asks whether to send it as base64. */
        reply(message, { base64Encoded: !/\.(html?|js|css|txt|json|svg)$/.test(params.url || '') });
        break;
      case 'Page.pageReload':
        reply(message);
        location.reload();
        break;
      case 'Page.startScreencast':
        reply(message, { deviceScaleFactor: window.devicePixelRatio || 1, pageScaleFactor: 1,
          viewport: { width: window.innerWidth, height: window.innerHeight } });
        break;
      case 'GlobalSessionLimitReached':
        console.warn(params.msg);
        break;
      default:
        reply(message);
    }
  }

  return {
    processMessages: function () {
      JSON.parse(PririTecNative.getMessages() || '[]').forEach(handle);
    },
    pageLoaded: function () {
      send({ method: 'GlobalInitHybugger', params: page() });
      send({ method: 'GlobalPageLoaded', params: page() });
    }
  };
})();

window.addEventListener('load', PririTec.pageLoaded);
