// Moves the dateline to the start of the first paragraph of the body.
(function () {
    var dateline = document.getElementById("dateline");
    var first = document.querySelector("#article-body p");
    if (dateline && first && dateline.textContent.trim().length > 0) {
        first.insertAdjacentHTML("afterbegin", "<b>" + dateline.textContent.trim() + " &mdash; </b>");
        dateline.parentNode.removeChild(dateline);
    }
})();
