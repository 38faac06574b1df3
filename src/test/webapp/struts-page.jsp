<%@ page import="java.util.Iterator,org.apache.struts.Globals,org.apache.struts.action.ActionMessage,org.apache.struts.action.ActionMessages,org.apache.struts.util.MessageResources" %>
<html><body>
<p>user: <%= request.getAttribute("user") %></p>
<p>form user: <%= request.getAttribute("formUser") %></p>
<%
  ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
  MessageResources resources = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
  for (Iterator it = errors == null ? null : errors.get(); it != null && it.hasNext();) {
    ActionMessage m = (ActionMessage) it.next();
%><p class="error"><%= resources.getMessage(m.getKey(), m.getValues()) %></p><% } %>
</body></html>
