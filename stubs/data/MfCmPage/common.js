// common script of the form pages
function formName() { return "form1"; }
