// Link form of SsoCreateLinkView: the SSO user (of the access token) enters the login and password of a
// cabinet account; the form goes to the link page of the SSO that issued the token, which links the
// account and sends the browser on to redirectUri (the cabinet's /sso/logout of this session).
function linkLkWitUl(elementId, clientId, ssoToken, redirectUri) {
    var claims = JSON.parse(atob(ssoToken.split(".")[1].replace(/-/g, "+").replace(/_/g, "/")));
    var form = document.createElement("form");
    form.method = "post";
    form.action = claims.iss + "/link";
    var fields = [["hidden", "client_id", clientId], ["hidden", "token", ssoToken],
        ["hidden", "redirect_uri", redirectUri], ["text", "login", ""], ["password", "password", ""]];
    for (var i = 0; i < fields.length; i++) {
        var input = document.createElement("input");
        input.type = fields[i][0];
        input.name = fields[i][1];
        input.value = fields[i][2];
        input.placeholder = fields[i][1];
        form.appendChild(input);
    }
    var submit = document.createElement("button");
    submit.type = "submit";
    submit.textContent = "OK";
    form.appendChild(submit);
    document.getElementById(elementId).appendChild(form);
}
