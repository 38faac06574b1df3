<%-- The message page of PageHandlingUtil.redirectToPage: shows the message, then refreshes to the destination --%>
<html>
<head>
<title><%= request.getAttribute("title") %></title>
<meta http-equiv="refresh" content="<%= request.getAttribute("refresh_time") %>;url=<%= request.getAttribute("refresh_url") %>">
</head>
<body>
<h3><%= request.getAttribute("title") %></h3>
<p><%= request.getAttribute("message") %></p>
</body>
</html>
