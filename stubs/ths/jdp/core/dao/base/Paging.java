/*
 * 替身（stand-in）：代替平台类 ths.jdp.core.dao.base.Paging（平台自有，注册中心不提供）。
 * 分页对象，只含本项目读写的字段。
 */
package ths.jdp.core.dao.base;

import java.util.List;

public class Paging<T> {

    private List<T> list;
    private int pageNum;
    private int pageSize;
    private int size;
    private String orderBy;
    private int startRow;
    private int endRow;
    private long total;
    private int pages;

    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getOrderBy() { return orderBy; }
    public void setOrderBy(String orderBy) { this.orderBy = orderBy; }
    public int getStartRow() { return startRow; }
    public void setStartRow(int startRow) { this.startRow = startRow; }
    public int getEndRow() { return endRow; }
    public void setEndRow(int endRow) { this.endRow = endRow; }
    public long getTotal() { return total; }
    public void setTotal(long total) { this.total = total; }
    public int getPages() { return pages; }
    public void setPages(int pages) { this.pages = pages; }
}
