/*
 * Fixed-capacity stack of named entries backed by an array; top is the index of the last pushed
 * entry and is -1 when the stack is empty. push throws when the stack is full and pop throws when
 * it is empty. setTop drops every entry above a lower index in one step, and get reads any slot
 * directly.
 */
package com.eltator.ui;

import android.util.Log;

import com.eltator.gamesdk.utils.TwLogUtils;

public class ViewStack {
    //栈容量
    public int capacity;
    //存放Element元素的数组
    public Object[] elements;
    //记录当前栈顶的索引位置
    public int top;

    /**
     * Capacity is fixed here; a push beyond it throws instead of growing the array.
     */
    public ViewStack(int capacity) {
        this.capacity=capacity;
        this.elements=new Object[capacity];
        this.top=-1;
    }

    public <T>void push(StackEntry<T> element) {
        if (this.isFull()) {
            throw new RuntimeException("栈满！不能插入！");
        }else {
            // Pre-increment: from empty, top goes from -1 to 0 and the entry lands in slot 0.
            this.elements[++top] = element;
        }
    }

    public boolean isFull() {
        // Full when the last slot is used, e.g. capacity 3 and top 2.
        return this.top == this.capacity - 1 ? true : false;
    }

    /**
     * 获取栈顶索引
     */
    public int getTop() {
        return this.top;
    }

    public <T>StackEntry<T> peek() {
        // The caller must make sure the stack is not empty; the cast is unchecked, so T is
        // whatever type the caller asks for.
        return ((StackEntry<T>)this.elements[top]);
    }

    public <T>StackEntry<T> pop(){
        if (this.isEmpty()){
            throw new RuntimeException("栈空！没有元素可取！");
        }else {
            TwLogUtils.i("ViewStack:"+top);
            // Returns the entry at top, then lowers top by one.
            return ((StackEntry<T>)elements[top--]);
        }
    }
    /**
     * Only lowering or keeping top is allowed; a higher index returns false and leaves the stack
     * unchanged. E.g. with top 4, setTop(1) keeps entries 0 and 1.
     */
    public boolean setTop(int top){
        boolean result = false;
        if(top>this.getTop()){
            Log.w(ViewStack.class.getSimpleName(), "索引越界，无法重置");
            result = false;
        }else{
            this.top = top;
            result = true;
        }
        return result;
    }

    public boolean isEmpty() {
        return this.top == (-1) ? true : false;
    }

    public <T>StackEntry<T> get(int index){
        // Reads by raw index without comparing it to top.
        return (StackEntry<T>)this.elements[index];
    }

    public static class StackEntry<T>{
        public String name;
        public T value;
        public StackEntry(String name,T value){
            this.name = name;
            this.value = value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public T getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
