/* Run by RewardWebViewClient on each page. Reports form submits and XMLHttpRequest posts to
   the JsBridge object, only where the page has one. No line comments: the script is loaded as a
   javascript: URL. */
(function () {
    var bridge = window.JsBridge;
    if (!bridge || window.postInterceptorInstalled) {
        return;
    }
    window.postInterceptorInstalled = true;

    function formData(form) {
        var parts = [];
        for (var i = 0; i < form.elements.length; i++) {
            var field = form.elements[i];
            if (!field.name || field.disabled) {
                continue;
            }
            if ((field.type === 'checkbox' || field.type === 'radio') && !field.checked) {
                continue;
            }
            parts.push(encodeURIComponent(field.name) + '=' + encodeURIComponent(field.value));
        }
        return parts.join('&');
    }

    document.addEventListener('submit', function (event) {
        var form = event.target;
        var button = event.submitter || document.activeElement;
        if (button && button.type === 'submit') {
            bridge.pressSubmit(String(button.name || button.value || ''));
        }
        bridge.customSubmit(String(form.action || location.href), formData(form),
                String(form.method || 'GET').toUpperCase());
    }, true);

    var open = XMLHttpRequest.prototype.open;
    var send = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.open = function (method, url) {
        this.interceptedUrl = url;
        return open.apply(this, arguments);
    };
    XMLHttpRequest.prototype.send = function (body) {
        bridge.customAjax(String(this.interceptedUrl || ''), body == null ? '' : String(body));
        return send.apply(this, arguments);
    };
})();
