<script>
(function () {
    var factor = 5;
    var setTimeout = window.setTimeout, setInterval = window.setInterval;
    window.setTimeout = function (fn, delay) {
        arguments[1] = (delay || 0) / factor;
        return setTimeout.apply(window, arguments);
    };
    window.setInterval = function (fn, delay) {
        arguments[1] = (delay || 0) / factor;
        return setInterval.apply(window, arguments);
    };
})();
</script>
