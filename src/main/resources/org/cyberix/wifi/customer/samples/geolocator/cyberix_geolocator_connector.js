// Client side of CyberixGeolocator: answers "detect" with the browser's position or error code.
window.org_cyberix_wifi_customer_samples_geolocator_CyberixGeolocator = function () {
    var connector = this;
    this.detect = function () {
        if (!navigator.geolocation) {
            connector.onError(0);
            return;
        }
        navigator.geolocation.getCurrentPosition(
            function (position) {
                connector.onPosition(position.coords.latitude, position.coords.longitude);
            },
            function (error) {
                connector.onError(error.code);
            },
            {timeout: 30000});
    };
};
