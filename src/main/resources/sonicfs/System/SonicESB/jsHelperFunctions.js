// Helper functions for JavaScript rules, run before every rule. A rule runs with the beans
// XQServiceContext and XQMessage declared.

// The value of the message header name as a string, or null when the message has no such header.
function getHeader(name)
{
    var value = XQMessage.getHeaderValue(name);
    return value == null ? null : String(value);
}

// The content of the message part at index as a string, or null when there is no such part.
function getPartContent(index)
{
    if (index >= XQMessage.getPartCount())
        return null;
    var content = XQMessage.getPart(index).getContent();
    return content == null ? null : String(content);
}
